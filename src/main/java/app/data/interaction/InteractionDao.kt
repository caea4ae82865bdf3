package app.data.interaction

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface InteractionDao {
    @Query("SELECT * FROM Interaction WHERE is_uploaded = 0 LIMIT 40")
    fun getAll(): List<Interaction>

    // Fetches the interactions created from start to end (both inclusive)
    @Query("SELECT * FROM Interaction WHERE DATETIME(timestamp_created_utc) BETWEEN DATETIME(:start) AND DATETIME(:end)")
    /**
     * Timestamps are compared through DATETIME(), so start, end and stored values may carry any
     * offset SQLite reads; start equal to end returns the rows of that instant.
     */
    suspend fun getInRange(start: String, end: String): List<Interaction>

    @Insert
    suspend fun insert(interaction: Interaction)

    @Query("UPDATE Interaction SET timestamp_uploaded_utc = :timestampUploadedUTC, is_uploaded = :isUploaded WHERE local_id = :localId")
    fun updateUploaded(isUploaded: Boolean, localId: Long, timestampUploadedUTC: String): Int
}
