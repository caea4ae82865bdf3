/*
 * Shows linked items as one tertiary button each, labelled by title, and keeps the caller's
 * viewClicked callback on the adapter.
 */
package app.community.announcements

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.daldedex.novid.R
import com.daldedex.novid.communities.data.values.LinkedJson
import com.google.android.material.button.MaterialButton

class LinkAdapter<T : LinkedJson>(
    val items: List<T>,
    val viewClicked: (T) -> Unit
) : RecyclerView.Adapter<LinkAdapter<T>.ButtonViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        val item = items[position]
        // itemView is this same button, so the tag and the listener below sit on one view.
        holder.button.tag = item
        holder.button.text = item.title
        // Each bind replaces the listener left over from the holder's previous, recycled item.
        holder.itemView.setOnClickListener(LinkClickListener(this, item))
}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ButtonViewHolder(view)
    }

    /**
     * The layout id serves as the view type, so onCreateViewHolder can inflate it directly; every
     * position has this one type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.community_item_button_tertiary_recyclerview
    }

    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Throws ClassCastException if the layout's root is not a MaterialButton.
         */
        val button: MaterialButton = itemView as MaterialButton
    }
}
