/*
 * Draws one bar of the interactions chart. It inflates its layout into itself, keeps the value
 * text, label and two guidelines, and bind fills in the texts and moves the guidelines. The total
 * and secondary bars are positioned by those guidelines, and a bar marked as today gets a distinct
 * label, font and color.
 */
package app.home.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.res.ResourcesCompat
import com.daldedex.novid.R

class InteractionBarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * Unlike the other views, the value text is public and can be changed from outside after bind.
     */
    val value: TextView
    private val labelText: TextView
    private val totalGuideline: Guideline
    private val secondaryGuideline: Guideline

    /**
     * The findViewById lookups must run after the inflate call, because the child views exist only
     * once the layout has been inflated into this view.
     */
    init {
        // Inflate the layout for this custom view
        View.inflate(context, R.layout.interactions_chart_bar, this)
        value = findViewById(R.id.bar_value_text)
        val shapeViewTotal: View = findViewById(R.id.bar_shape_view_total)
        val shapeViewSecondary: View = findViewById(R.id.bar_shape_view_secondary)
        labelText = findViewById(R.id.bar_label_text)
        totalGuideline = findViewById(R.id.totalGuideline)
        secondaryGuideline = findViewById(R.id.secondaryGuideline)
    }

    fun bind(
        label: String, value: String, secondaryPercent: Double, totalPercent: Double, isToday: Boolean
    ) {
        labelText.text = label
        this.value.text = value

        // For today's bar the passed label is overwritten by the localized today string, drawn in
        // gray with the medium font.
        if (isToday) {
            val context = context
            val colorGray = context.getColor(R.color.darker_gray)
            // Find the gotham medium font
            val fontGothamMedium = ResourcesCompat.getFont(context, R.font.gotham_medium)
            labelText.typeface = fontGothamMedium
            val today = context.resources.getString(R.string.today)

            labelText.text = today
            labelText.setTextColor(colorGray)
        }

        // Percent is between 0-1, and guideline needs the remaining percentage
        totalGuideline.setGuidelinePercent((1 - totalPercent).toFloat())
        // For example, secondaryPercent 0.4 places the secondary guideline at 0.6, by the same
        // mapping used for the total bar.
        secondaryGuideline.setGuidelinePercent((1 - secondaryPercent).toFloat())
    }
}
