/*
 * Holds one day's interaction record together with whether the previous and next paging buttons
 * are enabled, and turns that day's date into display text. Equality, hashing and the string form
 * use the three constructor fields only; the date formatter is excluded.
 */
package app.chart.breakdown

import app.interactions.model.DailyInteraction
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class DailyInteractionAndPageButtonInfo(
    @JvmField val dailyInteraction: DailyInteraction,
    @JvmField val isPreviousButtonEnabled: Boolean,
    @JvmField val isNextButtonEnabled: Boolean
) {

    /**
     * Format params based on current locale
     */
    private val dateFormatter : DateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)

    // Today's date is returned as a placeholder string, other dates are formatted
    fun formatDate():String {
        val todayString = "com.daldedex.novid.home.views.interactions.barpopup.TODAY_DATE_PLACEHOLDER"

        // The comparison uses LocalDate.now() in the device's default time zone, so the same
        // record can switch between the placeholder and a formatted date once midnight passes.
        return if (dailyInteraction.date == LocalDate.now()) {
            // Placeholder for today's date string
            todayString
        } else {
            // The elvis fallback to the placeholder applies only if the formatter returns null for
            // the date.
            dateFormatter.format(dailyInteraction.date) ?: todayString
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DailyInteractionAndPageButtonInfo) return false

        if (dailyInteraction != other.dailyInteraction) return false
        if (isPreviousButtonEnabled != other.isPreviousButtonEnabled) return false
        if (isNextButtonEnabled != other.isNextButtonEnabled) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dailyInteraction.hashCode()
        // Each Boolean adds 1 or 0 after multiplying by 31; with record hash h and both flags true
        // the result is 31*(31*h+1)+1 = 961h+32.
        result = 31 * result + (if (isPreviousButtonEnabled) 1 else 0)
        result = 31 * result + (if (isNextButtonEnabled) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DailyInteractionAndPageButtonInfo(dailyInteraction=$dailyInteraction, isPreviousButtonEnabled=$isPreviousButtonEnabled, isNextButtonEnabled=$isNextButtonEnabled)"
    }
}
