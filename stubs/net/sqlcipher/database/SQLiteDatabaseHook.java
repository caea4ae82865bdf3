// Stand-in for SQLCipher's SQLiteDatabaseHook (net.zetetic:android-database-sqlcipher), which no
// registry serves here: code run around keying a database. The stand-in SupportFactory never calls it.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
