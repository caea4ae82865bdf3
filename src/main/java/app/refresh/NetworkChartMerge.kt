/*
 * Holds a mutable network-changed flag; invoke formats it into a message string.
 */
package app.refresh

class NetworkChartMerge(var networkChanged: Boolean) {

    fun invoke() {
        "restart refresh emission network chart: $networkChanged"
    }
}
