package app.velvazo.store

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface VelvaZoDao {
    @Query("SELECT * FROM VelvaZo")
    fun getAll(): List<VelvaZo>

    @Insert
    fun insert(velvaZo: VelvaZo)

    /**
     * Returns the number of rows changed; 0 means no row has that localId.
     */
    @Query("UPDATE VelvaZo SET isUploaded = :isUploaded, timestampUploadedUTC = :timestampUploadedUTC WHERE localId = :localId")
    fun updateUploaded(isUploaded: Boolean, localId: Long, timestampUploadedUTC: String): Int
}
