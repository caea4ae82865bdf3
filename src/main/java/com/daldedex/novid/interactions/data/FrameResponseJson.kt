/*
 * Holds one time frame's confirmed and possible counts, in total and per Wi-Fi, ultrasound and
 * Bluetooth, between a required start and end time. The duration is computed once from those two
 * times when the object is built. The helper methods compare the frame's dates with yesterday or
 * with a given day.
 */
package com.daldedex.novid.interactions.data

import com.squareup.moshi.JsonClass

import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime

@JsonClass(generateAdapter = true)
data class FrameResponseJson(
        public var start: OffsetDateTime,                               // required

        public var end: OffsetDateTime,

        public var confirmed: Int? = null,

        public var possible: Int? = null,

        public val possibleWifi: Int = 0,

        public val confirmedWifi: Int = 0,

        public val possibleUltrasound: Int = 0,

        public val confirmedUltrasound: Int = 0,

        public val possibleBluetooth: Int = 0,

        public val confirmedBluetooth: Int = 0
) {
        // Calculate a duration
        @Transient
        public val duration: Duration = Duration.between(start, end)

        /**
         * The year and day-of-year numbers are compared. The current time is
         * taken in the device's offset.
         */
        public fun endedYesterday(): Boolean {
                val currentTime = OffsetDateTime.now()
                val yesterday = currentTime.minusDays(1)
                // The year and day-of-year of end are read in end's own offset and are not
                // converted to the device's offset, so a frame that ends near midnight can match a
                // different day than the local one.
                return end.year == yesterday.year && end.dayOfYear == yesterday.dayOfYear
        }

        /**
         * Checks whether the frame starts or ends on the given day.
         */
        public fun includesDay(day: LocalDate): Boolean {
                // Only the two endpoint dates are checked, so a day strictly inside a frame
                // spanning three or more days returns false.
                return start.toLocalDate().isEqual(day)
                        || end.toLocalDate().isEqual(day)
        }


        companion object {

        }

        override fun toString(): String {
                return "Frame start: ${start}, end: ${end}, (Duration: ${Duration.between(
                        start, end)}) " +
                        "Confirmed: ${confirmed}, Possible: ${possible}, Ended yesteday: ${endedYesterday()}"
        }
}
