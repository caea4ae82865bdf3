/*
 * Implements a Room database that holds a single VelvaZo table. The RoomOpenHelper built in
 * createOpenHelper becomes the callback of the factory's SQLite helper. Its delegate creates the
 * table, validates the live schema, and forwards create and open events to each registered
 * RoomDatabase.Callback in list order. onOpen stores the handle and starts the invalidation
 * tracker for VelvaZo. clearAllTables empties the table inside a transaction, and velvaZoDao
 * lazily builds one shared DAO.
 */
package com.daldedex.novid.local.velvazo;

import android.content.Context;

import app.velvazo.store.VelvaZoDao;
import app.velvazo.store.VelvaZoDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class VelvaZoDatabase_Impl extends VelvaZoDatabase {

    /**
     * Written under the lock in velvaZoDao and read without it; volatile makes the fully built DAO
     * visible to other threads.
     */
    public volatile VelvaZoDao _VelvaZoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first string after the callback must equal the identity_hash inserted into
        // room_master_table in createAllTables; both use the same literal.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // AUTOINCREMENT keeps a deleted row's local_id from ever being handed out again.
                db.execSQL("CREATE TABLE IF NOT EXISTS `VelvaZo` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp_created_utc` TEXT NOT NULL, `velvazo_json` TEXT NOT NULL, `is_uploaded` INTEGER NOT NULL, `timestamp_uploaded_utc` TEXT)");

                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, so running
                // this again overwrites that row rather than adding another.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82800d2014bfc9f9c566dc1e69c47217')");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Only the VelvaZo table is dropped; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `VelvaZo`");

                // A null list is skipped; a null entry in mCallbacks throws NullPointerException.
                List<RoomDatabase.Callback> _lp = VelvaZoDatabase_Impl.this.mCallbacks;
                if (_lp != null) {
                    int size = _lp.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(VelvaZoDatabase_Impl.this.mCallbacks.get(i));
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // RoomOpenHelper calls this after createAllTables on a new database; each
                // registered callback's onCreate receives the same handle, in list order.
                List<RoomDatabase.Callback> _lp = VelvaZoDatabase_Impl.this.mCallbacks;
                if (_lp != null) {
                    // The size is read once, so the loop covers the callbacks present when it
                    // starts; a null entry throws before its hook runs.
                    int size = _lp.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(VelvaZoDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored and the invalidation tracker initialized before any
                // callback's onOpen runs, so both are in place when callbacks are invoked.
                VelvaZoDatabase_Impl.this.mDatabase = db;
                VelvaZoDatabase_Impl.this.internalInitInvalidationTracker(db);

                List<RoomDatabase.Callback> _lp = VelvaZoDatabase_Impl.this.mCallbacks;
                if (_lp != null) {
                    int size = _lp.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(VelvaZoDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                }
            }

            @Override
            protected void onPostMigrate(SupportSQLiteDatabase db) {

            }

            @Override
            protected void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Sized for the five expected columns. The fourth Column argument is the
                // primary-key position: 1 for local_id, the only key column, and 0 for the rest.
                HashMap<String, TableInfo.Column> _hm = new HashMap<>(5);

                // Must stay in step with the CREATE TABLE in createAllTables: timestamp_uploaded_utc is the only
                // nullable column there and the only one passed false here.
                _hm.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, 1));
                _hm.put("timestamp_created_utc", new TableInfo.Column("timestamp_created_utc", "TEXT", true, 0, null, 1));
                _hm.put("velvazo_json", new TableInfo.Column("velvazo_json", "TEXT", true, 0, null, 1));
                _hm.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", true, 0, null, 1));
                _hm.put("timestamp_uploaded_utc", new TableInfo.Column("timestamp_uploaded_utc", "TEXT", false, 0, null, 1));


                // The table is expected to have no foreign keys and no indices.
                HashSet<TableInfo.ForeignKey> _hs = new HashSet<>(0);
                HashSet<TableInfo.Index> _hd = new HashSet<>(0);

                TableInfo _c1 = new TableInfo("VelvaZo", _hm, _hs, _hd);

                // Reads the structure the opened database actually has, to compare with the
                // expected description built above.
                TableInfo _c2 = TableInfo.read(db, "VelvaZo");

                // On a mismatch the result carries both descriptions, expected first and then
                // found, so the differing column can be spotted.
                if (!_c1.equals(_c2))
                    return new RoomOpenHelper.ValidationResult(false, "VelvaZo(com.daldedex.novid.local.velvazo.VelvaZo).\n Expected:\n" + _c1 + "\n Found:\n" + _c2);


                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "82800d2014bfc9f9c566dc1e69c47217", "cef93a7213f726348834a3724f5edd59");

        Context _context = configuration.context;
        String _name = configuration.name;
        // The open helper object is already built at this point; a null context fails here, before
        // the helper factory is called.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        } else {
            SupportSQLiteOpenHelper.Configuration _config = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openHelper).build();
            // The configured factory builds the real SQLite helper with the RoomOpenHelper as its
            // callback, so the delegate above runs on that helper's create, upgrade and open
            // events.
            return configuration.sqliteOpenHelperFactory.create(_config);
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _hs = new HashMap<>(0);
        HashMap<String, Set<String>> _hTables = new HashMap<>(0);

        // No shadow tables and no views are mapped, so observers are notified only of changes to
        // VelvaZo.
        return new InvalidationTracker(this, _hs, _hTables, "VelvaZo");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
        // VelvaZoDao needs no type converters, so its entry is an empty list.
        map.put(VelvaZoDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. If the DELETE throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls the transaction back. DELETE does not reset
        // the AUTOINCREMENT counter: if the highest local_id was 7 before clearing, the next
        // insert gets 8.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `VelvaZo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

//    MARK: VelvaZoDao


    @Override
    public VelvaZoDao velvaZoDao() {
        // The volatile field is read once into a local on the fast path. The synchronized re-check
        // makes sure only one VelvaZoDaoImpl is ever created and published.
        VelvaZoDao fb = _VelvaZoDao;
        if (fb != null)
            return fb;

        // Locks on the database instance itself, so this lock is shared with any other code that
        // synchronizes on it.
        synchronized(this) {

            if (_VelvaZoDao == null)
                _VelvaZoDao = new VelvaZoDaoImpl(this);


            return _VelvaZoDao;

        }


    }
}
