/*
 * Exposes a default ID string as a Java-visible static field.
 */
package app.chart.scanstate

class ChartDefaults {
    companion object {
        @JvmField
        val DEFAULT_ID = "YOUR_ID_HERE".takeIf { it != "null" } ?: "00000000000000000"
    }
}
