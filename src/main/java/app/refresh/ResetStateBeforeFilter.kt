/*
 * Holds a mutable refresh flag; invoke formats it into a message string.
 */
package app.refresh

class ResetStateBeforeFilter(var refreshFlagBefore: Boolean) {

    fun invoke() {
        "refresh state before filter: $refreshFlagBefore"
    }
}
