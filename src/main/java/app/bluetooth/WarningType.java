/*
 * Enumerates seven warning states: DEFAULT, five specific warnings and DISABLED.
 */
package app.bluetooth;

public enum WarningType {
    DEFAULT,
    BT_WARNING,
    LOCATION_WARNING,
    BG_LOC_WARNING,
    NETWORK_WARNING,
    PERMISSIONS_WARNING,
    DISABLED
}
