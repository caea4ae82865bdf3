/*
 * Compares two snapshots of community rows for DiffUtil, using item equality for both identity and
 * content checks.
 */
package app.home.communities

import androidx.recyclerview.widget.DiffUtil

class CommunitiesDiffCallback(
    private val oldItems: List<CommunitiesItem>,
    private val newItems: List<CommunitiesItem>
) : DiffUtil.Callback() {

    /**
     * Because identity uses full equality, any changed field makes DiffUtil treat the row as
     * removed and reinserted rather than updated in place.
     */
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldItems[oldPosition] == newItems[newPosition]

    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
        oldItems[oldPosition] == newItems[newPosition]

    override fun getNewListSize(): Int = newItems.size

    override fun getOldListSize(): Int = oldItems.size
}
