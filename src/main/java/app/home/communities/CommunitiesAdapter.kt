package app.home.communities

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.transform.CircleCropTransformation
import com.daldedex.novid.R

/**
 * Binds CommunitiesItem rows to a single thumbnail layout. Clicks are reported as the item, its
 * bound position, the logo view and the row view.
 */
class CommunitiesAdapter(
    val viewClicked: (CommunitiesItem, Int, View, View) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not notify the RecyclerView; callers dispatch the change
     * themselves.
     */
    var items: List<CommunitiesItem> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast always holds, because onCreateViewHolder only ever builds CommunityViewHolder.
        holder as CommunityViewHolder
        val item = items[position]

        // Tag
        holder.itemView.tag = item

        // Name
        holder.nameView.text = item.title

        // Logo
        item.image?.let { image ->
            if (image.isNotEmpty()) {
                // Only a non-null, non-empty image starts a load; the placeholder shows until Coil
                // finishes.
                holder.logoView.load(image) {
                    placeholder(AppCompatResources.getDrawable(holder.logoView.context, R.drawable.ic_community))
                    transformations(CircleCropTransformation())
                }
            }
        }

        // Secondary text
        holder.secondaryTextView.text =
            if (item.isSecondaryTextShown)
                // When the flag is false, the row shows the formatted member count instead.
                item.secondaryText
            else
                holder.itemView.context.getString(
                    R.string.community_page_total_members_label,
                    item.memberCount
                )

        // Dot
        holder.dotView.visibility = if (item.hasUnreadAnnouncements) View.VISIBLE else View.GONE

        // The position is captured at bind time, so it can be stale if rows move without a rebind.
        holder.itemView.setOnClickListener {
            viewClicked(item, position, holder.logoView, it)
        }
    }

    /**
     * viewType is the layout resource id itself, so it inflates directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        CommunityViewHolder(
            LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        )

    /**
     * Every row uses one layout. Returning its resource id lets onCreateViewHolder inflate it
     * without a lookup table.
     */
    override fun getItemViewType(position: Int): Int = R.layout.community_thumbnail_view

    inner class CommunityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each lookup runs once per holder, on first access, and is reused on later binds.
         */
        val logoView by lazy {
            itemView.findViewById<ImageView>(R.id.community_thumbnail_logo)
        }

        val dotView by lazy {
            itemView.findViewById<ImageView>(R.id.community_thumbnail_dot)
        }

        val nameView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.community_thumbnail_name)
        }

        val secondaryTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.community_thumbnail_secondary_text)
        }
    }
}
