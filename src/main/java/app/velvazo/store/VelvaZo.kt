package app.velvazo.store

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room assigns localId on insert when it is passed as 0.
 */
@Entity
data class VelvaZo(
    @PrimaryKey(autoGenerate = true) val localId: Long,
    val timestampCreatedUTC: String,
    val velvaZoJson: String, // json of VelvaZo object
    val isUploaded: Boolean, // true if uploaded
    val timestampUploadedUTC: String?
)
