/*
 * Scan phases used by ScanController and NearbyDeviceInfo; both start at IDLE.
 */
package app.nearby

enum class ScanState {
    SCANNING, CONNECTING, CONNECTED, PROTOCOL, IDLE
}
