/*
 * Names the kind of operation that produced a CommunityInfo.
 */
package app.communities.model

enum class CommunityEventType {
    GET,
    ADD,
    REMOVE
}
