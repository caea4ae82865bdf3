/*
 * Lists the four states a refresh can be in.
 */
package app.refresh.data

enum class RefreshStatus {
    REFRESHING, PINGING, READY, DISABLED
}
