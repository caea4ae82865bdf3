package app.data.interaction

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * timestampCreatedUTC is a String, so range queries compare it as text.
 */
@Entity
data class Interaction(
    @PrimaryKey(autoGenerate = true) val localId: Long,
    val timestampCreatedUTC: String,
    val interactionJson: String, // json of Interaction object
    val isUploaded: Boolean, // true if uploaded
    val timestampUploadedUTC: String?
)
