/*
 * Two start modes, MANUAL and AUTOMATIC, and no others.
 */
package app.bluetooth

enum class StartMode {
    MANUAL,
    AUTOMATIC
}
