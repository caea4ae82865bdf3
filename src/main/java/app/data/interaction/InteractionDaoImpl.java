/*
 * Room data access for the Interaction table. It inserts a row, reads up to 40 rows not yet
 * uploaded, reads rows whose creation time lies in a range, and marks one row as uploaded. insert
 * and getInRange take a Continuation: they run their Callable on the calling thread when the
 * database is open and already inside a transaction, and otherwise hand it to Room's transaction
 * or query executor. getAll and updateUploaded block the calling thread. The insertion adapter and
 * the update statement are built once in the constructor and shared by every call, and checked
 * exceptions from the Callables are thrown onward through rethrowUnchecked.
 */
package app.data.interaction;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

public final class InteractionDaoImpl implements InteractionDao {
    public final RoomDatabase database;
    /**
     * Binds an Interaction to the five insert parameters in column order, local_id through
     * timestamp_uploaded_utc, and reuses one prepared statement across inserts.
     */
    public final EntityInsertionAdapter<Interaction> __insertionAdapterOfInteraction;
    /**
     * One compiled UPDATE shared by all callers. Every acquire() must be matched by a release(),
     * which updateUploaded does in its finally block.
     */
    public final SharedSQLiteStatement __updateAdapterOfInteraction;

    public InteractionDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.__insertionAdapterOfInteraction = new EntityInsertionAdapter<Interaction>(roomDatabase) {
            @Override
            public void bind(SupportSQLiteStatement statement, Interaction value) {
                Interaction interaction = value;
                // The SQL wraps this parameter in nullif(?, 0), so a localId of 0 is stored as
                // NULL while any other value, for example 7, is stored as given.
                statement.bindLong(1, interaction.localId);
                // SupportSQLiteStatement.bindString does not accept null, so each nullable string
                // column branches to bindNull instead.
                if (interaction.timestampCreatedUTC == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, interaction.timestampCreatedUTC);
                }
                if (interaction.interactionJson == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, interaction.interactionJson);
                }
                // Stored as 1 or 0, which is the form getAll's is_uploaded = 0 filter relies on.
                statement.bindLong(4, (long) (interaction.isUploaded ? 1 : 0));
                if (interaction.timestampUploadedUTC == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, interaction.timestampUploadedUTC);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw. insert then skips
                // setTransactionSuccessful, and endTransaction rolls the write back.
                return "INSERT OR ABORT INTO `Interaction` (`local_id`,`timestamp_created_utc`,`interaction_json`,`is_uploaded`,`timestamp_uploaded_utc`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        this.__updateAdapterOfInteraction = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // Parameter order is upload time, flag, then id, matching the binds in
                // updateUploaded.
                return "UPDATE Interaction SET timestamp_uploaded_utc = ?, is_uploaded = ? WHERE local_id = ?";
            }
        };
        new AtomicBoolean(false);
    }

    @Override // app.data.interaction.InteractionDao
    public Object insert(Interaction interaction, Continuation<? super Unit> continuation) {
        try {
            RoomDatabase db = this.database;
            Callable<Unit> callable = new Callable<Unit>() {
                @Override // java.util.concurrent.Callable
                public Unit call() throws Exception {
                    RoomDatabase roomDatabase = InteractionDaoImpl.this.database;
                    // On the inline path this check runs on the caller's own thread. Unless the
                    // database allows main-thread queries, a caller already inside a transaction
                    // on the main thread fails here.
                    roomDatabase.assertNotMainThread();
                    roomDatabase.beginTransaction();
                    try {
                        InteractionDaoImpl.this.__insertionAdapterOfInteraction.insert(interaction);
                        // Reached only when the insert returns normally. Without it,
                        // endTransaction below rolls the insert back.
                        InteractionDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        InteractionDaoImpl.this.database.endTransaction();
                    }
                }
            };
            Object result;
            // When the database is open and already in a transaction, the write runs right here
            // and Unit is returned. Otherwise the callable runs through withContext on the
            // transaction executor, and whatever that returns is returned unchanged.
            if (db.isOpen() && db.inTransaction()) {
                callable.call();
                result = Unit.INSTANCE;
            } else {
                // The lambda wraps call() because checked exceptions cannot leave it directly.
                // rethrowUnchecked lets them through with their original type.
                result = BuildersKt.withContext(ExecutorsKt.from(db.getTransactionExecutor()), (scope, frame) -> {
                    try {
                        return callable.call();
                    } catch (Exception exception) {
                        throw rethrowUnchecked(exception);
                    }
                }, continuation);
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override // app.data.interaction.InteractionDao
    public List<Interaction> getAll() {
        // LIMIT 40 caps each call at 40 pending rows. With no ORDER BY, SQLite decides which 40
        // are returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `Interaction`.`local_id` AS `local_id`, `Interaction`.`timestamp_created_utc` AS `timestamp_created_utc`, `Interaction`.`interaction_json` AS `interaction_json`, `Interaction`.`is_uploaded` AS `is_uploaded`, `Interaction`.`timestamp_uploaded_utc` AS `timestamp_uploaded_utc` FROM Interaction WHERE is_uploaded = 0 LIMIT 40", 0);
        // Room rejects this blocking read while a suspending transaction is active on the thread.
        this.database.assertNotSuspendingTransaction();
        // The false and null arguments ask for no cursor copy and no cancellation signal.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so any
            // schema mismatch fails before any row is read.
            int localIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "local_id");
            int timestampCreatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp_created_utc");
            int interactionJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "interaction_json");
            int isUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_uploaded");
            int timestampUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp_uploaded_utc");
            // Sized to the row count. When no rows match, an empty list is returned, never null.
            ArrayList<Interaction> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long localId = cursor.getLong(localIdIndex);
                String timestampUploaded = null;
                String timestampCreated = cursor.isNull(timestampCreatedIndex) ? null : cursor.getString(timestampCreatedIndex);
                String interactionJson = cursor.isNull(interactionJsonIndex) ? null : cursor.getString(interactionJsonIndex);
                // Any nonzero stored value reads as true, not only 1.
                boolean isUploaded = cursor.getInt(isUploadedIndex) != 0;
                if (!cursor.isNull(timestampUploadedIndex)) {
                    timestampUploaded = cursor.getString(timestampUploadedIndex);
                }
                list.add(new Interaction(localId, timestampCreated, interactionJson, isUploaded, timestampUploaded));
            }
            return list;
        } finally {
            // The finally block closes the cursor and returns the query to Room's pool on every
            // path, including a thrown column lookup. The query must not be used after release.
            cursor.close();
            query.release();
        }
    }

    @Override // app.data.interaction.InteractionDao
    public Object getInRange(String startTimestamp, String endTimestamp, Continuation<? super List<Interaction>> continuation) {
        try {
            // DATETIME() normalizes both the column and the two bounds before they are compared,
            // and BETWEEN includes both ends. A string SQLite cannot parse turns into NULL and
            // matches nothing.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Interaction WHERE DATETIME(timestamp_created_utc) BETWEEN DATETIME(?) AND DATETIME(?)", 2);
            query.bindString(1, startTimestamp);
            query.bindString(2, endTimestamp);
            CancellationSignal cancellationSignal = new CancellationSignal();
            RoomDatabase db = this.database;
            Callable<List<Interaction>> callable = new Callable<List<Interaction>>() {
                @Override // java.util.concurrent.Callable
                public List<Interaction> call() throws Exception {
                    Cursor cursor = DBUtil.query(InteractionDaoImpl.this.database, query, false, null);
                    try {
                        int localIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "local_id");
                        int timestampCreatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp_created_utc");
                        int interactionJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "interaction_json");
                        int isUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_uploaded");
                        int timestampUploadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp_uploaded_utc");
                        ArrayList<Interaction> list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            long localId = cursor.getLong(localIdIndex);
                            String timestampUploaded = null;
                            String timestampCreated = cursor.isNull(timestampCreatedIndex) ? null : cursor.getString(timestampCreatedIndex);
                            String interactionJson = cursor.isNull(interactionJsonIndex) ? null : cursor.getString(interactionJsonIndex);
                            boolean isUploaded = cursor.getInt(isUploadedIndex) != 0;
                            if (!cursor.isNull(timestampUploadedIndex)) {
                                timestampUploaded = cursor.getString(timestampUploadedIndex);
                            }
                            list.add(new Interaction(localId, timestampCreated, interactionJson, isUploaded, timestampUploaded));
                        }
                        return list;
                    } finally {
                        cursor.close();
                        // The query is released inside the Callable, so each getInRange call runs
                        // its acquired query exactly once.
                        query.release();
                    }
                }
            };
            Object result;
            if (db.isOpen() && db.inTransaction()) {
                // When the caller is already in a transaction, the list is returned directly and
                // no coroutine is launched.
                result = callable.call();
            } else {
                CoroutineContext context = continuation.getContext();
                Intrinsics.checkNotNull(context);
                CoroutineDispatcher dispatcher = ExecutorsKt.from(db.getQueryExecutor());
                // Wraps the caller's intercepted continuation so the list can be delivered later
                // from another thread.
                CancellableContinuationImpl<List<Interaction>> cancellableContinuation = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), 1);
                // Links the wrapper to the caller's job so that cancelling the caller cancels it.
                cancellableContinuation.initCancellability();
                // The launch uses GlobalScope on a dispatcher built from the query executor, so
                // the job is not a child of the caller. Cancellation reaches it only through the
                // handler below.
                Job job = BuildersKt.launch(GlobalScope.INSTANCE, dispatcher, CoroutineStart.DEFAULT, (scope, frame) -> {
                    try {
                        // Success passes the list itself as the result value. Any throwable is
                        // turned into a failure result, so the caller receives it as an exception
                        // when resumed.
                        cancellableContinuation.resumeWith(callable.call());
                    } catch (Throwable exception) {
                        cancellableContinuation.resumeWith(ResultKt.createFailure(exception));
                    }
                    return Unit.INSTANCE;
                });
                // When the caller is cancelled, the handler cancels the signal and the launched
                // job.
                cancellableContinuation.invokeOnCancellation(cause -> {
                    cancellationSignal.cancel();
                    job.cancel(null);
                    return Unit.INSTANCE;
                });
                // getResult() yields the list if the job has already resumed the wrapper.
                // Otherwise it yields COROUTINE_SUSPENDED, and the list arrives through the
                // continuation later.
                result = cancellableContinuation.getResult();
                if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    Intrinsics.checkNotNullParameter(continuation, "frame");
                }
            }
            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override // app.data.interaction.InteractionDao
    public int updateUploaded(boolean isUploaded, long localId, String timestampUploaded) {
        // Like getAll, this is a blocking call and may not run inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__updateAdapterOfInteraction.acquire();
        // Parameters are bound in the order of the SQL: upload time, then flag as 1 or 0, then the
        // row id.
        statement.bindString(1, timestampUploaded);
        statement.bindLong(2, (long) (isUploaded ? 1 : 0));
        statement.bindLong(3, localId);
        RoomDatabase db = this.database;
        db.assertNotMainThread();
        db.beginTransaction();
        try {
            // Returns the number of rows whose local_id matched, which is 0 when none did.
            int executeUpdateDelete = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.database.endTransaction();
            // The statement goes back to the shared holder only after endTransaction, on every
            // path.
            this.__updateAdapterOfInteraction.release(statement);
        }
    }

    // Rethrows checked exceptions from Callable.call() without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged. The
        // method never returns normally, and its RuntimeException return type only lets callers
        // write throw in front of the call.
        throw (T) thrown;
    }
}
