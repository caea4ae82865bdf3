/*
 * States emitted by LeaveCommunityFlow: LOADING, then one of the three outcomes.
 */
package app.community.announcements

enum class OperationState {
    LOADING,
    FINISHED,
    ERROR_SERVER,
    ERROR_INTERNET
}
