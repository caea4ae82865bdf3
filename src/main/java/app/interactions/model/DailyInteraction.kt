package app.interactions.model

import org.threeten.bp.LocalDate

data class DailyInteraction(
        val date: LocalDate,
        val totalInteractions: Int,
        val criticalInteractions: Int,
        val possibleWifi: Int = 0,
        val confirmedWifi: Int = 0,
        val possibleUltrasound: Int = 0,
        val confirmedUltrasound: Int = 0,
        val possibleBluetooth: Int = 0,
        val confirmedBluetooth: Int = 0) {

    companion object {
        /**
         * EMPTY takes today's date once, when the companion is first initialised, and all its
         * counts are zero.
         */
        @JvmField
        val EMPTY = DailyInteraction(LocalDate.now(), 0, 0)
    }
}
