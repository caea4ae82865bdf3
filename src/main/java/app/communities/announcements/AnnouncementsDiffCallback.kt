/*
 * Lets DiffUtil compare two snapshots of announcement entries. Rows match by id, and contents are
 * compared with data-class equality over every field. So a change to the read or expanded flag
 * updates the row in place rather than removing it and inserting it again.
 */
package app.communities.announcements

import androidx.recyclerview.widget.DiffUtil

class AnnouncementsDiffCallback(
        val oldList: List<CommunityAnnouncementViewRepresentation>,
        val newList: List<CommunityAnnouncementViewRepresentation>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old.id == new.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        return old == new
    }
}
