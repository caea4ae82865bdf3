/*
 * Lists the paging directions: next, previous, or neither.
 */
package app.community.announcements

enum class PageDirection {
    NEXT, PREVIOUS, NONE
}
