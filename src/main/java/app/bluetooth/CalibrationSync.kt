package app.bluetooth

/**
 * Callbacks of the Bluetooth service. recordInteractionsBatch suspends, so it must be called from
 * a coroutine.
 */
interface CalibrationSync {
    fun isScanningEnabled(): Boolean

    fun publishIfNeeded()

    fun recordInteraction(device: BluetoothDeviceInfo)

    suspend fun recordInteractionsBatch(devices: List<BluetoothDeviceInfo>?)

    fun getLastScanStartedMs(): Long

    fun onScanOverdue()

    fun setLastScanStartedMs(value: Long)
}
