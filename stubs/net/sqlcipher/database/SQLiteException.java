// Stand-in for SQLCipher's SQLiteException (net.zetetic:android-database-sqlcipher), which no registry
// serves here: an SQLite error reported by the stand-in SQLiteDatabase.
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
