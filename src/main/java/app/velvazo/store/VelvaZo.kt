/*
 * Room entity for one VelvaZo record stored as JSON, with its creation time, an upload flag and an
 * upload time that is null until upload. A localId of 0 on insert lets Room generate the key.
 */
package app.velvazo.store

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class VelvaZo(
    @JvmField @ColumnInfo(name = "local_id") @PrimaryKey(autoGenerate = true) val localId: Long,
    @JvmField @ColumnInfo(name = "timestamp_created_utc") val timestampCreatedUTC: String,
    @JvmField @ColumnInfo(name = "velvazo_json") val velvaZoJson: String, // json of VelvaZo object
    @JvmField @ColumnInfo(name = "is_uploaded") val isUploaded: Boolean, // true if uploaded
    @JvmField @ColumnInfo(name = "timestamp_uploaded_utc") val timestampUploadedUTC: String?
)
