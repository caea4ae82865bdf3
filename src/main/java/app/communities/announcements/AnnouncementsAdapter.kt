/*
 * Binds announcement entries to the rows of a RecyclerView. Callers assign the items list and an
 * optional click handler. onBindViewHolder then styles each row from the entry's read and expanded
 * flags, formats its date and renders its HTML body. A click hands the bound entry back through
 * onItemClick, and since entries are immutable, a changed flag arrives as a new items list.
 */
package app.communities.announcements

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.LocaleListCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldedex.novid.R
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class AnnouncementsAdapter(
) : RecyclerView.Adapter<AnnouncementsAdapter.AnnouncementViewHolder>() {

    /**
     * Read when the click happens, not when the row is bound, so a handler set after binding still
     * applies.
     */
    @JvmField
    var onItemClick: ((CommunityAnnouncementViewRepresentation) -> Unit)? = null
    /**
     * Assigning a new list does not notify the adapter; nothing in this class calls a notify
     * method.
     */
    @JvmField
    var items: List<CommunityAnnouncementViewRepresentation> = emptyList()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: AnnouncementViewHolder, position: Int) {
        val item = items[position]
        holder.subjectView.text = item.subject
        with (holder.subjectView.context) {
            // Both formatters are rebuilt on every bind, using the first entry of
            // LocaleListCompat.getDefault().
            val dateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(LocaleListCompat.getDefault()[0])
            val timeFormat = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(LocaleListCompat.getDefault()[0])
            holder.subjectView.setTextColor(when (item.hasBeenRead) {
                true -> getColor(R.color.secondary_text)
                false -> getColor(R.color.primary_text)
            })
            // Compares the announcement's calendar date, in its own offset, with the device's
            // current date. Today's announcements show only the short time, and older ones show
            // the medium-style date.
            holder.dateView.text = when (item.date.toLocalDate() == LocalDateTime.now().toLocalDate()) {
                true -> timeFormat.format(item.date)
                false -> dateFormat.format(item.date)
            }
            holder.dateView.setTextColor(when (item.hasBeenRead) {
                true -> getColor(R.color.secondary_text)
                false -> getColor(R.color.primary_text)
            })
            // Empty paragraphs become explicit breaks, so a blank paragraph in the body still
            // shows as a visible line gap in compact mode.
            val html = item.body.replace("<p></p>", "<br>")
            val body = HtmlCompat.fromHtml(html,  HtmlCompat.FROM_HTML_MODE_COMPACT)
            // This is set only for expanded rows and never cleared here, so a recycled holder
            // keeps link handling after it is rebound to a collapsed entry.
            if (item.isExpanded) {
                holder.bodyView.movementMethod = LinkMovementMethod.getInstance()
            }
            holder.bodyView.text = body
            holder.dotView.visibility = if (item.hasBeenRead) View.GONE else View.VISIBLE
            // Collapsed rows clip both subject and body to one line. Expanded rows are unlimited.
            val maxLines = when (item.isExpanded) {
                true -> Int.MAX_VALUE
                false -> 1
            }
            holder.subjectView.maxLines = maxLines
            holder.bodyView.maxLines = maxLines
        }
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }

    /**
     * The view type is the layout resource id, so it can be inflated directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AnnouncementViewHolder(
        LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    )

    override fun getItemViewType(position: Int) = R.layout.announcement

    /**
     * Looks up its views once per holder, so binding does no further view searches.
     */
    inner class AnnouncementViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val subjectView: TextView = itemView.findViewById(R.id.announcement_subject)
        val dateView: TextView = itemView.findViewById(R.id.announcement_date)
        val bodyView: TextView = itemView.findViewById(R.id.announcement_body)
        val dotView: ImageView = itemView.findViewById(R.id.announcement_dot)
    }
}
