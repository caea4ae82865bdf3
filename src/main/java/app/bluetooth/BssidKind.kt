package app.bluetooth

import java.util.Locale

/**
 * Kind of a Wi-Fi BSSID. flags holds the bits of the first octet; FLAG_MASK is the bit of a
 * locally administered address, which hotspots and mesh nodes often use and which is not unique
 * on its own.
 */
enum class BssidKind(val flags: Long) {
    /** Empty: no access point. */
    NONE(0L),

    /** 02:00:00:00:00:00, reported when the app may not read the BSSID. */
    SENTINEL(0x02L),

    /** 00:00:00:00:00:00. */
    ZERO(0L),

    /** Address assigned by the vendor. */
    UNIVERSAL(0L),

    /** Locally administered address. */
    LOCAL(0x02L);

    companion object {
        const val FLAG_MASK = 0x02L

        /**
         * Throws IllegalArgumentException (NumberFormatException included) for a string that is
         * not six hex octets separated by colons.
         */
        fun fromBssid(bssid: String): BssidKind {
            val address = bssid.trim().lowercase(Locale.ENGLISH)
            if (address.isEmpty()) {
                return NONE
            }
            if (address == "02:00:00:00:00:00") {
                return SENTINEL
            }
            if (address == "00:00:00:00:00:00") {
                return ZERO
            }
            val octets = address.split(":").map { it.toInt(16) }
            require(octets.size == 6 && octets.all { it in 0..0xff }) { "Not a BSSID: $bssid" }
            return if (octets[0].toLong() and FLAG_MASK != 0L) LOCAL else UNIVERSAL
        }
    }
}
