package app.velvazo.store

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface VelvaZoDao {
    /**
     * Returns every row not yet uploaded, with no limit.
     */
    @Query("SELECT * FROM VelvaZo WHERE is_uploaded = 0")
    fun getAll(): List<VelvaZo>

    /**
     * Returns the generated row id.
     */
    @Insert
    fun insert(velvaZo: VelvaZo): Long

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    @Query("UPDATE VelvaZo SET timestamp_uploaded_utc = :timestampUploadedUTC, is_uploaded = :isUploaded WHERE local_id = :localId")
    fun updateUploaded(isUploaded: Boolean, localId: Long, timestampUploadedUTC: String): Int
}
