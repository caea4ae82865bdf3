/*
 * Immutable snapshot of nearby-device results that ScanController publishes through
 * nearbyDeviceInfoState.
 */
package app.nearby

data class NearbyDeviceInfo(val totalNearbyDevices : Int,
                            val nearbyDeviceCurrent : Int,
                            val distance : Double,
                            val ultrasoundDistance : Double,
                            val scanState : ScanState,
                            val isIOSDeviceInBackground : Boolean
)
