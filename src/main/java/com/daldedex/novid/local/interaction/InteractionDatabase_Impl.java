/*
 * Implements a Room database that holds a single Interaction table. createOpenHelper wraps a
 * version-1 delegate in a RoomOpenHelper and gives it as the callback to the configured SQLite
 * helper factory, so table creation, pre-migration cleanup and schema validation run through the
 * delegate. onOpen stores the open handle and starts the invalidation tracker, which watches only
 * Interaction. clearAllTables deletes rows inside a transaction, and interactionDao lazily builds
 * one shared DAO.
 */
package com.daldedex.novid.local.interaction;

import android.content.Context;

import app.data.interaction.InteractionDao;
import app.data.interaction.InteractionDaoImpl;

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

public final class InteractionDatabase_Impl extends InteractionDatabase {

    /**
     * Written under the lock in interactionDao and read without it; volatile makes the fully built
     * DAO visible to other threads.
     */
    public volatile InteractionDao _InteractionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {

        Context _context;

        // The first string after the callback must equal the identity_hash inserted into
        // room_master_table in createAllTables; both use the same literal.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {

            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // AUTOINCREMENT keeps a deleted row's local_id from ever being handed out again.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Interaction` (`local_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp_created_utc` TEXT NOT NULL, `interaction_json` TEXT NOT NULL, `is_uploaded` INTEGER NOT NULL, `timestamp_uploaded_utc` TEXT)");

                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, so running
                // this again overwrites that row rather than adding another.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '362f049a3f7304e0519c4af439c30930')");

            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only the Interaction table; room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `Interaction`");

                // A null list is skipped; a null entry in mCallbacks throws NullPointerException.
                List<RoomDatabase.Callback> _l = InteractionDatabase_Impl.this.mCallbacks;

                if (_l != null) {
                    int size = _l.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(InteractionDatabase_Impl.this.mCallbacks.get(i));
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // As in dropAllTables and onOpen, registered callbacks are only checked for null
                // here.
                List<RoomDatabase.Callback> _l = InteractionDatabase_Impl.this.mCallbacks;

                if (_l != null) {
                    int size = _l.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(InteractionDatabase_Impl.this.mCallbacks.get(i));
                }

            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before the invalidation tracker is initialized with it and
                // before the callback list is checked.
                InteractionDatabase_Impl.this.mDatabase = db;
                InteractionDatabase_Impl.this.internalInitInvalidationTracker(db);

                List<RoomDatabase.Callback> _l = InteractionDatabase_Impl.this.mCallbacks;

                if (_l != null) {
                    int size = _l.size();
                    for (int i = 0; i < size; i++)
                        Objects.requireNonNull(InteractionDatabase_Impl.this.mCallbacks.get(i));
                }

            }

            @Override
            protected void onPostMigrate(SupportSQLiteDatabase _db) {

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
                _hm.put("interaction_json", new TableInfo.Column("interaction_json", "TEXT", true, 0, null, 1));
                _hm.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", true, 0, null, 1));
                _hm.put("timestamp_uploaded_utc", new TableInfo.Column("timestamp_uploaded_utc", "TEXT", false, 0, null, 1));

                // The table is expected to have no foreign keys and no indices.
                HashSet<TableInfo.ForeignKey> _hs = new HashSet<>(0);

                HashSet<TableInfo.Index> _hd = new HashSet<>(0);

                TableInfo _c1 = new TableInfo("Interaction", _hm, _hs, _hd);

                // Reads the structure the opened database actually has, to compare with the
                // expected description built above.
                TableInfo _c2 = TableInfo.read(db, "Interaction");

                // On a mismatch the result carries both descriptions, expected first and then
                // found, so the differing column can be spotted.
                if (!_c1.equals(_c2))
                    return new RoomOpenHelper.ValidationResult(false, "Interaction(com.daldedex.novid.local.interaction.Interaction).\n Expected:\n" + _c1 + "\n Found:\n" + _c2);


                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "362f049a3f7304e0519c4af439c30930", "8c3958484f37690151ab4897c9dd7701");
        
        _context = configuration.context;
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

        HashMap<String, Set<String>> _hashTables = new HashMap<>(0);

        // No shadow tables and no views are mapped, so observers are notified only of changes to
        // Interaction.
        return new InvalidationTracker(this, _hs, _hashTables, "Interaction");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();

        // InteractionDao needs no type converters, so its entry is an empty list.
        map.put(InteractionDao.class, Collections.emptyList());
        
        return map;
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread. If the DELETE throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls the transaction back. DELETE does not reset
        // the AUTOINCREMENT counter: if the highest local_id was 10 before clearing, the next
        // insert gets 11.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Interaction`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

//    MARK: InteractionDao

    @Override
    public InteractionDao interactionDao() {

        // Double-checked locking: the volatile field is read once, and only when it is null does
        // the synchronized block check again and create the DAO, so at most one InteractionDaoImpl
        // is published.
        InteractionDao fb = _InteractionDao;

        if (fb != null)
            return fb;

        synchronized (this) {

            if (_InteractionDao == null)
                _InteractionDao = new InteractionDaoImpl(this);

            return _InteractionDao;

        }

    }

}
