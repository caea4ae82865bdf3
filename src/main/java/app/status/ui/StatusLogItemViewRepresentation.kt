/*
 * Wraps one status log item's JSON for display, copying its fields into @JvmField properties and
 * adding a mutable description-hidden flag and an optional toggle callback. Equality and hash code
 * use only the wrapped JSON and the hidden flag. Two wrappers of the same item with different
 * hidden states therefore compare unequal, which lets list diffing notice a toggle.
 */
package app.status.ui

import com.daldedex.novid.status.data.StatusLogItemJson
import org.threeten.bp.OffsetDateTime

class StatusLogItemViewRepresentation(
    val statusLogItem: StatusLogItemJson,
    private var _descriptionHidden: Boolean
) {
    @JvmField
    var onDescriptionToggled: ((Boolean) -> Unit)? = null

    var descriptionHidden: Boolean
        get() = _descriptionHidden
        set(value) {
            this._descriptionHidden = value
        }

    @JvmField val retrievalCode: String = statusLogItem.retrievalCode
    @JvmField val receivedISO: OffsetDateTime = statusLogItem.receivedISO
    @JvmField val title: String = statusLogItem.title
    @JvmField val label: String? = statusLogItem.label
    @JvmField val description: String = statusLogItem.description
    @JvmField val verified: Boolean = statusLogItem.isVerified
    @JvmField val verificationAuthority: String? = statusLogItem.verificationAuthority
    @JvmField val dotColorLight: String = statusLogItem.dotColorLight
    @JvmField val dotColorDark: String = statusLogItem.dotColorDark

    /**
     * The callback is left out, so wrappers differing only in onDescriptionToggled are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusLogItemViewRepresentation) return false
        if (statusLogItem != other.statusLogItem) return false
        if (_descriptionHidden != other._descriptionHidden) return false
        return true
    }

    override fun hashCode(): Int {
        var result = statusLogItem.hashCode()
        result = 31 * result + (if (_descriptionHidden) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "StatusLogItemViewRepresentation(statusLogItem=$statusLogItem, _descriptionHidden=$_descriptionHidden)"
    }
}
