package app.bluetooth

/**
 * Runs calibration syncing. process suspends, so it must be called from a coroutine.
 */
interface CalibrationSync {
    val isRunning: Boolean

    fun reset()

    fun enqueue(settings: SettingsViewModel)

    suspend fun process(downloadedCalibrationOffset: List<SettingsViewModel>)

    fun getLastSyncTime(): Long

    fun stop()

}
