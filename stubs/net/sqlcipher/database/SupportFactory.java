// Stand-in for SQLCipher's SupportFactory (net.zetetic:android-database-sqlcipher), which no registry
// serves here, and whose native library could not load on this JVM anyway. It hands Room the plain
// framework SQLite helper (androidx.sqlite FrameworkSQLiteOpenHelperFactory): THE PASSPHRASE IS KEPT
// BUT UNUSED, so the databases are NOT encrypted here. The hook is not called.
package net.sqlcipher.database;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Arrays;

public class SupportFactory implements SupportSQLiteOpenHelper.Factory {
    private final byte[] passphrase;
    private final SQLiteDatabaseHook hook;
    private final boolean clearPassphrase;
    private final FrameworkSQLiteOpenHelperFactory delegate = new FrameworkSQLiteOpenHelperFactory();

    public SupportFactory(byte[] passphrase) {
        this(passphrase, null, true);
    }

    public SupportFactory(byte[] passphrase, SQLiteDatabaseHook hook, boolean clearPassphrase) {
        this.passphrase = passphrase;
        this.hook = hook;
        this.clearPassphrase = clearPassphrase;
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        SupportSQLiteOpenHelper helper = delegate.create(configuration);
        if (clearPassphrase && passphrase != null) {
            // As SQLCipher does once the key is handed on: the caller's bytes are wiped.
            Arrays.fill(passphrase, (byte) 0);
        }
        return helper;
    }
}
