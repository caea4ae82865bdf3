/*
 * Blocking Room data access for the VelvaZo table. insert returns the new row's id, getAll returns
 * every row whose is_uploaded is 0, and updateUploaded sets the upload flag and upload time for
 * one local_id. Every method first asserts it is not inside a suspending Room transaction. insert
 * and updateUploaded also assert they are off the main thread and wrap their write in a
 * transaction of their own. The insertion adapter and the shared update statement are built once
 * in the constructor and reused by all calls.
 */
package app.velvazo.store;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room DAO for the VelvaZo table. Rows are inserted as pending and later marked as uploaded.
 */
public final class VelvaZoDaoImpl implements VelvaZoDao {
    public final RoomDatabase database;
    /**
     * Binds a VelvaZo to the five insert parameters in column order and reuses one prepared
     * statement across inserts.
     */
    public final EntityInsertionAdapter<VelvaZo> __insertionAdapterOfVelvaZo;
    /**
     * One compiled UPDATE shared by all callers. updateUploaded pairs each acquire() with a
     * release() in its finally block.
     */
    public final SharedSQLiteStatement __updateAdapterOfVelvaZo;

    public VelvaZoDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.__insertionAdapterOfVelvaZo = new EntityInsertionAdapter<VelvaZo>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, VelvaZo value) {
                VelvaZo velvaZo = value;
                // nullif(?, 0) in the SQL turns a localId of 0 into NULL, while any other value,
                // for example 12, is stored as given.
                statement.bindLong(1, velvaZo.localId);
                // bindString does not accept null, so each nullable string column branches to
                // bindNull.
                if (velvaZo.timestampCreatedUTC == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, velvaZo.timestampCreatedUTC);
                }
                if (velvaZo.velvaZoJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, velvaZo.velvaZoJson);
                }
                // Written as 1 or 0 so that getAll's is_uploaded = 0 filter finds rows that are
                // not yet uploaded.
                statement.bindLong(4, (long) (velvaZo.isUploaded ? 1 : 0));
                if (velvaZo.timestampUploadedUTC == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, velvaZo.timestampUploadedUTC);
                }
            }

            @Override
            public String createQuery() {
                // A constraint conflict throws under OR ABORT, and insert's transaction then ends
                // without being marked successful.
                return "INSERT OR ABORT INTO `VelvaZo` (`local_id`,`timestamp_created_utc`,`velvazo_json`,`is_uploaded`,`timestamp_uploaded_utc`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        this.__updateAdapterOfVelvaZo = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // The parameter order upload time, flag, id must match the binds in
                // updateUploaded.
                return "UPDATE VelvaZo SET timestamp_uploaded_utc = ?, is_uploaded = ? WHERE local_id = ?";
            }
        };
        new AtomicBoolean(false);
    }

    @Override // app.velvazo.store.VelvaZoDao
    public long insert(VelvaZo velvaZo) {
        this.database.assertNotSuspendingTransaction();
        RoomDatabase db = this.database;
        // Throws on the main thread unless the database was built to allow main-thread queries.
        db.assertNotMainThread();
        db.beginTransaction();
        // setTransactionSuccessful() runs only if the insert returns normally, while
        // endTransaction() in the finally block runs on every path, including a thrown insert.
        try {
            // insertAndReturnId returns the SQLite rowid of the row it just inserted, and insert
            // passes that value straight to its caller.
            long localId = this.__insertionAdapterOfVelvaZo.insertAndReturnId(velvaZo);
            this.database.setTransactionSuccessful();
            return localId;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override // app.velvazo.store.VelvaZoDao
    public List<VelvaZo> getAll() {
        // With no LIMIT, every pending row is loaded into the list at once.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `VelvaZo`.`local_id` AS `local_id`, `VelvaZo`.`timestamp_created_utc` AS `timestamp_created_utc`, `VelvaZo`.`velvazo_json` AS `velvazo_json`, `VelvaZo`.`is_uploaded` AS `is_uploaded`, `VelvaZo`.`timestamp_uploaded_utc` AS `timestamp_uploaded_utc` FROM VelvaZo WHERE is_uploaded = 0", 0);
        this.database.assertNotSuspendingTransaction();
        // The false and null arguments ask for no cursor copy and no cancellation signal.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // getColumnIndexOrThrow fails with IllegalArgumentException if a column is missing
            // from the result.
            int localIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "local_id");
            int timestampCreatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp_created_utc");
            int velvaZoJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "velvazo_json");
            int isUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_uploaded");
            int timestampUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp_uploaded_utc");
            // Sized to the row count. An empty result gives an empty list, never null.
            ArrayList<VelvaZo> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long localId = cursor.getLong(localIdIndex);
                String timestampUploaded = null;
                String timestampCreated = cursor.isNull(timestampCreatedIndex) ? null : cursor.getString(timestampCreatedIndex);
                String velvaZoJson = cursor.isNull(velvaZoJsonIndex) ? null : cursor.getString(velvaZoJsonIndex);
                // Any nonzero stored value reads as true.
                boolean isUploaded = cursor.getInt(isUploadedIndex) != 0;
                if (!cursor.isNull(timestampUploadedIndex)) {
                    timestampUploaded = cursor.getString(timestampUploadedIndex);
                }
                list.add(new VelvaZo(localId, timestampCreated, velvaZoJson, isUploaded, timestampUploaded));
            }
            return list;
        } finally {
            // The cursor is closed and the query returned to Room's pool on every path, and the
            // query must not be used after release.
            cursor.close();
            query.release();
        }
    }

    @Override // app.velvazo.store.VelvaZoDao
    public int updateUploaded(boolean isUploaded, long localId, String timestampUploaded) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__updateAdapterOfVelvaZo.acquire();
        // Parameters are bound in the SQL's order: upload time, flag as 1 or 0, then the row id.
        statement.bindString(1, timestampUploaded);
        statement.bindLong(2, (long) (isUploaded ? 1 : 0));
        statement.bindLong(3, localId);
        RoomDatabase db = this.database;
        // Throws on the main thread unless the database allows main-thread queries.
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            // The result is the number of rows whose local_id matched, which is 0 when none did.
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.database.endTransaction();
            // The shared statement is released only after endTransaction, on success and on
            // failure alike.
            this.__updateAdapterOfVelvaZo.release(statement);
        }
    }
}
