package app.data.interaction

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * timestampCreatedUTC is a String, so range queries read it through DATETIME().
 */
@Entity
data class Interaction(
    @JvmField @ColumnInfo(name = "local_id") @PrimaryKey(autoGenerate = true) val localId: Long,
    @JvmField @ColumnInfo(name = "timestamp_created_utc") val timestampCreatedUTC: String,
    @JvmField @ColumnInfo(name = "interaction_json") val interactionJson: String, // json of Interaction object
    @JvmField @ColumnInfo(name = "is_uploaded") val isUploaded: Boolean, // true if uploaded
    @JvmField @ColumnInfo(name = "timestamp_uploaded_utc") val timestampUploadedUTC: String?
)
