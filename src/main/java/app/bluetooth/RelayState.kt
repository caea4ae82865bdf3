/*
 * Three-valued relay status: off, in error, or on.
 */
package app.bluetooth

enum class RelayState {
    OFF,
    ERROR,
    ON,
}
