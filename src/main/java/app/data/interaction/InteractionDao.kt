package app.data.interaction

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface InteractionDao {
    @Query("SELECT * FROM Interaction")
    fun getAll(): List<Interaction>

    // Fetches the uploaded interactions created from start (inclusive) to end (exclusive)
    @Query("SELECT * FROM Interaction WHERE isUploaded = 1 " +
            "AND timestampCreatedUTC >= :start AND timestampCreatedUTC < :end")
    /**
     * Timestamps are compared as text, so start, end and stored values must share one sortable
     * format; start equal to end returns nothing.
     */
    suspend fun getInRange(start: String, end: String): List<Interaction>

    @Insert
    suspend fun insert(interaction: Interaction)

    @Query("UPDATE Interaction SET isUploaded = :isUploaded, timestampUploadedUTC = :timestampUploadedUTC WHERE localId = :localId")
    fun updateUploaded(isUploaded: Boolean, localId: Long, timestampUploadedUTC: String): Int
}
