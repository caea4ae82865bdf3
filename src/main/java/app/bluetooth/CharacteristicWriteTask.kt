package app.bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import app.audio.AudioController
import app.audio.ScanConstants
import app.bluetooth.protocol.serverWriteRequestDelay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Handles a client's write to one of our characteristics, on the GATT server's executor. The write
 * is acknowledged first, so the client goes on while this device plays and records.
 */
class CharacteristicWriteTask(
    private val server: BleGattServer,
    private val device: BluetoothDevice,
    private val requestId: Int,
    private val characteristic: BluetoothGattCharacteristic,
    private val value: ByteArray
) : Runnable {

    override fun run() {
        when (characteristic.uuid) {
            // Step 2: the client's pulse frequency and hopping pattern (big-endian shorts) and its
            // pulse length in 10 ms units. Both pulses are then played and recorded; ours starts
            // later in its window than the client's, so the client's is heard first. As on the
            // client, the first pulse is the client's and the search is anchored on our own.
            ScanConstants.READ_UUID -> {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
                val buffer = ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN)
                val clientFreq = buffer.short
                val clientPattern = buffer.short
                val clientPeriodMs = (buffer.get().toInt() and 0xff) * 10
                val audio = AudioController.getInstance()
                audio.detectedMicPos = -1
                audio.detectedSpeakerPos = -1
                audio.playPulse()
                audio.listen(
                    clientFreq, clientPeriodMs, clientPattern,
                    ScanConstants.EXTENDED_FREQUENCIES[audio.pulseIds[audio.currentPulse]], 200, audio.currentOffset(), false
                )
                val token = server.connectionTracker.audioPosition
                CoroutineScope(Dispatchers.IO).launch { serverWriteRequestDelay(token) }
            }
            // Last step: the client's alter ego, the distance it measured in tenths of a metre,
            // its scan interval in 4-second units and the ultrasound flag in bit 0x80.
            ScanConstants.DESCRIPTOR_UUID -> {
                server.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
                val buffer = ByteBuffer.wrap(server.connectionTracker.decryptPacket(value)).order(ByteOrder.BIG_ENDIAN)
                val ego = UUID(buffer.long, buffer.long)
                val distance = (buffer.get().toInt() and 0xff) / 10.0
                val intervalSec = (buffer.get().toInt() and 0xff) * 4
                val ultrasound = (buffer.get().toInt() and 0x80) != 0
                server.serviceCallback.recordInteraction(
                    BluetoothDeviceInfo(
                        bluetoothDevice = device,
                        deviceType = DeviceType.UNKNOWN,
                        interactionType = intervalSec,
                        fallbackName = ego.toString(),
                        rssi = distance,
                        enabled = ultrasound,
                        connectionState = 2,
                        timestampMillis = server.connectionTracker.audioPosition
                    )
                )
            }
            else -> server.sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, 0, ByteArray(0))
        }
    }
}
