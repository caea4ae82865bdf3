/*
 * Holds a mutable refresh flag; invoke formats it into a message string.
 */
package app.refresh

class ResetStateAfterFilter(var refreshFlagAfter: Boolean) {

    fun invoke() {
        "refresh state after filter: $refreshFlagAfter"
    }
}
