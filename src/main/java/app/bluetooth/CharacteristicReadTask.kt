package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import app.audio.AudioController
import app.audio.ScanConstants
import java.nio.ByteBuffer

/**
 * Answers a client's read of one of our characteristics, on the GATT server's executor.
 */
class CharacteristicReadTask(
    private val server: BleGattServer,
    private val device: BluetoothDevice,
    private val requestId: Int,
    private val characteristic: BluetoothGattCharacteristic
) : Runnable {

    override fun run() {
        when (characteristic.uuid) {
            // Step 1: our alter ego. Only a read of the audio characteristic opens the ultrasound
            // exchange and takes the audio lock.
            ScanConstants.WRITE_UUID -> server.connectionTracker.handleVelvaZoReadRequest(device, requestId, true)
            ScanConstants.NOTIFY_UUID -> server.connectionTracker.handleVelvaZoReadRequest(device, requestId, false)
            // Step 3: our sample rate, where the client's pulse was heard and where ours was
            // played (listen's first and second pulse), each a big-endian int. -1 means the
            // recording is not done yet.
            ScanConstants.CONFIG_UUID -> {
                val audio = AudioController.getInstance()
                val value = ByteBuffer.allocate(Int.SIZE_BYTES * 3)
                    .putInt(audio.sampleRate)
                    .putInt(audio.detectedSpeakerPos)
                    .putInt(audio.detectedMicPos)
                    .array()
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
            }
            else -> server.sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, 0, ByteArray(0))
        }
    }
}
