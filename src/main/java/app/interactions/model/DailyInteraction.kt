/*
 * Holds one day's interaction counts: a total, a critical count, and possible and confirmed counts
 * for Wi-Fi, ultrasound and Bluetooth, the last six defaulting to zero.
 */
package app.interactions.model

import org.threeten.bp.LocalDate

data class DailyInteraction(
        @JvmField val date: LocalDate,
        @JvmField val totalInteractions: Int,
        @JvmField val criticalInteractions: Int,
        @JvmField val possibleWifi: Int = 0,
        @JvmField val confirmedWifi: Int = 0,
        @JvmField val possibleUltrasound: Int = 0,
        @JvmField val confirmedUltrasound: Int = 0,
        @JvmField val possibleBluetooth: Int = 0,
        @JvmField val confirmedBluetooth: Int = 0) {

    companion object {
        /**
         * LocalDate.now() is evaluated once, when the companion is first initialised, so this date
         * does not advance on later reads.
         */
        @JvmField
        val EMPTY = DailyInteraction(LocalDate.now(), 0, 0)
    }
}
