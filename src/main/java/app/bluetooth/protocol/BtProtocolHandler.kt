package app.bluetooth.protocol

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.graphics.Color
import app.audio.AudioController
import app.audio.DeviceUtils
import app.audio.ScanConstants
import app.bluetooth.BleGattServer
import app.bluetooth.BluetoothDeviceInfo
import app.bluetooth.DeviceType
import app.debuglog.DebugLog
import com.daldedex.novid.bluetooth.Exceptions
import com.daldedex.novid.generated.NovidBtProtoV2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Random
import java.util.UUID

class BtProtocolHandler(
    val gattServer: BleGattServer? = null
) {

    var retryCount = 0
    var pendingCount = 0
    /**
     * Set from acquireLock only on an initial read that got the lock; this class never resets it.
     */
    var audioPosition = 0L

    // Shared instance of Random
    var random = Random()

    /**
     * Written as byte 16 of every alter ego response sent from this side.
     */
    var protocolTag = 0xBA.toByte()

    /**
     * Decodes a packet received over BLE.
     *
     * @param bytes 20b encoded data
     * @return 20b plaintext
     * @throws [Exceptions.BadPacketFormat] if the packet does not have 20 bytes
     */
    fun decryptPacket(bytes: ByteArray): ByteArray {
        // Our packets are exactly 20B.
        if (bytes.size != 20) {
            DebugLog.logRemote(
                DebugLog.colorRed,
                "Can't decode packet (wrong length): ${DeviceUtils.toHex(bytes)}, advancing connection..."
            )

            throw Exceptions.BadPacketFormat()
        }

        return NovidBtProtoV2.CppProxy.decode(bytes)
    }


    /**
     * Encodes plaintext to be sent over BLE.
     *
     * @param bytes 20b plaintext
     * @return 20b encoded
     * @throws [Exceptions.BadPacketFormat] if the packet does not have 20 bytes
     */
    fun encryptPacket(bytes: ByteArray): ByteArray {
        // Our packets are exactly 20B.
        if (bytes.size != 20) {
            DebugLog.logRemote(
                DebugLog.colorRed,
                "Can't encode packet (wrong length): ${DeviceUtils.toHex(bytes)}, advancing connection..."
            )

            throw Exceptions.BadPacketFormat()
        }

        return NovidBtProtoV2.CppProxy.encode(bytes)
    }

    /**
     * Generates [ProtocolResponse] for onCharacteristicRead callback.
     *
     * @param uuid Characteristic UUID for which we're generating a response
     * @param deviceInfo Holds our data regarding the remote device
     * @param data Bytes read from the characteristic
     * @return [ProtocolResponse]
     * @throws [Exceptions.BadPacketFormat]
     */
    fun handleCharacteristicRead(
        uuid: UUID,
        deviceInfo: BluetoothDeviceInfo,
        data: ByteArray
    ): ProtocolResponse {
        /**
         * Dispatch on the characteristic UUID.
         */
        return when (uuid) {
            ScanConstants.WRITE_UUID -> parseVelvaZoResponse(uuid, deviceInfo, data, true)

            // With initialWrite false, a NOTIFY_UUID read always ends in ProtocolSkipToLastWrite
            // or BadPacketFormat, never a frequency write.
            ScanConstants.NOTIFY_UUID -> parseVelvaZoResponse(uuid, deviceInfo, data, false)
            // CONFIG_UUID
            // decode config data
            // log
            // validate what we read
            ScanConstants.CONFIG_UUID -> {
                try {
                    // Bytes 0-3, 4-7 and 8-11 hold active minutes, heart rate and step count. Data
                    // shorter than 12 bytes throws here and is reported as BadPacketFormat.
                    val accArr = data.copyOfRange(0, Int.SIZE_BYTES)
                    val heartArr = data.copyOfRange(Int.SIZE_BYTES, Int.SIZE_BYTES * 2)
                    val stepArr = data.copyOfRange(Int.SIZE_BYTES * 2, Int.SIZE_BYTES * 3)
                    deviceInfo.activeMinutes = DeviceUtils.bytesToInt(accArr)
                    deviceInfo.heartRate = DeviceUtils.bytesToInt(heartArr)
                    deviceInfo.stepCount = DeviceUtils.bytesToInt(stepArr)
                } catch (e: Exception) {
                    e.printStackTrace()

                    val hexString = DeviceUtils.toHex(data)
                    val reason = "onCharacteristicRead bad format from device: $deviceInfo data: $hexString"
                    FirebaseCrashlytics.getInstance().recordException(e)
                    FirebaseCrashlytics.getInstance().log(reason)

                    DebugLog.logRemote(
                        DebugLog.colorRed,
                        "Bad format from device!"
                    )

                    throw Exceptions.BadPacketFormat()
                }
                DebugLog.logRemote(
                    DebugLog.colorViolet,
                    "<-- READ_IDX_LISTEN from $deviceInfo"
                )

                // A heart rate of -1 asks for a retry while attempts stay above zero; once they
                // run out, the read is accepted as a success.
                if (deviceInfo.heartRate == -1) {
                    deviceInfo.attempts -= 1

                    if (deviceInfo.attempts > 0) {
                        // Retry read
                        return ProtocolResponse(
                            characteristic = uuid,
                            error = Exceptions.AudioReadException("Retry audio read")
                        )
                    }

                } else if (deviceInfo.heartRate == -5) {
                    // A heart rate of -5 marks the peer as iOS in the background; the read still
                    // succeeds.
                    deviceInfo.deviceType = DeviceType.IOS_BACKGROUND

                    DebugLog.logRemote(
                        DebugLog.colorAmber,
                        "Found an iOS device in the background; this may affect accuracy."
                    )
                }

                return ProtocolResponse(characteristic = uuid)
            }
            else -> return ProtocolResponse(
                characteristic = uuid,
                error = Throwable("Unhandled Characteristic")
            )
        }
    }

    /**
     * Generates a [ProtocolResponse] for [handleCharacteristicRead], after parsing
     * the alter ego packet read from the remote device.
     *
     * @param uuid UUID of the characteristic.
     * @param deviceInfo Holds all of our data regarding the remote device.
     * @param data Encoded data read over BLE from the remote device.
     * @param initialWrite Whether a frequency write may follow this read.
     *
     * @return [ProtocolResponse]
     * @throws [Exceptions.BadPacketFormat]
     * @throws [Exceptions.ProtocolSkipToLastWrite]
     */
    @Throws(
        Exceptions.BadPacketFormat::class,
        Exceptions.ProtocolSkipToLastWrite::class
    )
    fun parseVelvaZoResponse(
        uuid: UUID,
        deviceInfo: BluetoothDeviceInfo,
        data: ByteArray,
        initialWrite: Boolean
    ): ProtocolResponse {
        if (data.size != 20) {
            DebugLog.logRemote(
                DebugLog.colorRed,
                "Received bad protocol packet: ${DeviceUtils.toHex(data)}, advancing connection..."
            )

            throw Exceptions.BadPacketFormat()
        }

        val decrypted = decryptPacket(data)
        // Decoded layout: bytes 0-15 are the ego UUID (high then low long, big-endian), 16 the
        // tag, 17 the frequency byte and 18 the flags; byte 19 is not read.
        val bb = ByteBuffer.wrap(decrypted).order(ByteOrder.BIG_ENDIAN)
        val highUuid = bb.long
        val lowUuid = bb.long
        val ego = UUID(highUuid, lowUuid)
        val tag = bb.get()
        // Masking gives 0..255, so a set high bit never yields a negative index. The byte packs
        // two indices: with 4 hopping patterns, 14 splits into freqIdx 3 and chromaKeyId 2.
        val freq = bb.get().toInt() and 0xff
        val freqIdx = freq / ScanConstants.HOPPING_PATTERNS.size
        val chromaKeyId = freq % ScanConstants.HOPPING_PATTERNS.size
        val flags = bb.get().toInt() and 0xff
        // Bit 0x80 is canPlay and 0x40 is canRecord; the other bits are ignored.
        val canPlay = (flags and 0x80) != 0
        val canRecord = (flags and 0x40) != 0
        // The name and offset are stored even when the method then skips to the last write.
        deviceInfo.apply {
            fallbackName = ego.toString()
            offset = tag
        }

        DebugLog.logRemote(
            DebugLog.colorViolet,
            "<-- READ V2 EGO: Got ${deviceInfo.fallbackName} ${deviceInfo.offset} $freqIdx $chromaKeyId $canPlay $canRecord"
        )

        if (initialWrite && (canPlay || canRecord)) {
            try {
                // freqIdx can reach 255 / HOPPING_PATTERNS.size, so an out-of-range index becomes
                // BadPacketFormat.
                val freqVal = ScanConstants.EXTENDED_FREQUENCIES[freqIdx]
                deviceInfo.accelZ = freqVal
            } catch (e: IndexOutOfBoundsException) {
                DebugLog.logRemote(
                    DebugLog.colorRed,
                    "freqIdx out of range!",
                )
                throw Exceptions.BadPacketFormat()
            }

            try {
                // The element is unused; this lookup only range-checks chromaKeyId.
                ScanConstants.HOPPING_PATTERNS[chromaKeyId]
                deviceInfo.gyroX = chromaKeyId.toShort()
            } catch (e: IndexOutOfBoundsException) {
                DebugLog.logRemote(
                    DebugLog.colorRed,
                    "chromaticKeyId out of range!",
                )
                throw Exceptions.BadPacketFormat()
            }

            deviceInfo.gyroY = 200
            // A negative result means the lock was not taken, and accelX and accelY then keep
            // whatever values they held before.
            deviceInfo.timestampMillis =
                AudioController.instance.acquireLock()
            if (deviceInfo.timestampMillis >= 0) {
                deviceInfo.accelX = ScanConstants.EXTENDED_FREQUENCIES[
                    AudioController.instance.selectPulse(true)
                ]
                deviceInfo.accelY =
                    AudioController.instance.currentOffset()
            }

            // This is a 5-byte write: bytes 0-1 hold accelX and 2-3 hold accelY, each a big-endian
            // short, then 20 goes in byte 4.
            val bufferSize = 5
            val frequencyBuffer = ByteArray(bufferSize)
            val freqBuffer = ByteBuffer.allocate(2)
            freqBuffer.putShort(deviceInfo.accelX)
            System.arraycopy(freqBuffer.array(), 0, frequencyBuffer, 0, 2)

            val offsetBuffer = ByteBuffer.allocate(2)
            offsetBuffer.putShort(deviceInfo.accelY)
            System.arraycopy(offsetBuffer.array(), 0, frequencyBuffer, 2, 2)

            frequencyBuffer[4] = 20

            DebugLog.logRemote(
                Color.MAGENTA,
                "--> WRITE FREQ"
            )

            return ProtocolResponse(
                characteristic = uuid,
                bytes = frequencyBuffer
            )

        }
        // Reached when no frequency write follows, either because this is not an initial write or
        // because the peer can neither play nor record.
        throw Exceptions.ProtocolSkipToLastWrite()
    }

    /**
     * Handle a read by a Central device from our Peripheral device.
     *
     * Create a UUID to serve; select a random frequency and offset; create a packet
     * and encrypt it.
     *
     * On an initial read, if the audio lock can be acquired, its position is stored
     * and the frequency and offset are taken from the [AudioController].
     *
     * Write data to the device.
     */
    fun handleVelvaZoReadRequest(device: BluetoothDevice, requestId: Int, initialRead: Boolean) {
        val server = gattServer?.let {
            // With scanning off, the read gets a successful but empty value instead of an alter
            // ego packet.
            if (!it.serviceCallback.isScanningEnabled()) {
                // The user has disabled scanning, return an empty response.
                DebugLog.logRemote(
                    DebugLog.colorRed,
                    "User has disabled scanning; sending empty response."
                )
                it.sendResponse(
                    device = device,
                    requestId = requestId,
                    status = BluetoothGatt.GATT_SUCCESS,
                    offset = 0,
                    value = ByteArray(0)
                )
                return
            }

            val serverEgo = DeviceUtils.getOrCreateVelvaZo(
                it.database, it.preferences
            )

            // Random indices are the default. Only an initial read that takes the lock replaces
            // them with the controller's pulse and offset.
            var pFreq = random.nextInt(ScanConstants.EXTENDED_FREQUENCIES.size)
            var pToffs = random.nextInt(ScanConstants.HOPPING_PATTERNS.size)

            // Assume we can record & play audio to start.
            var canPlay = true
            var canRecord = true

            if (initialRead) {
                // A negative position means the lock was not taken. The read is still answered,
                // with both flags cleared.
                val myPosition = AudioController.instance.acquireLock()

                if (myPosition >= 0) {
                    // We're locked on
                    audioPosition = myPosition
                    canPlay = true
                    canRecord = true
                    pFreq = AudioController.instance.selectPulse(false)
                    pToffs = AudioController.instance.currentOffset().toInt()
                } else {
                    // Can't acquire lock
                    // We'll still respond to this initial read req, but we'll set canPlay and canRecord to false
                    // so the Central Manager can end protocol.
                    DebugLog.logInfo("Unable to open audio. Setting canPlay and canRecord to false so Central can end protocol.")
                    canPlay = false
                    canRecord = false
                }

            } else {
                // Non-initial reads carry random flags.
                canPlay = random.nextBoolean()
                canRecord = random.nextBoolean()
            }

            DebugLog.logRemote(
                Color.MAGENTA,
                "--> ACK READ V2 EGO"
            )

            // All 20 bytes are first filled with random noise. The fields below overwrite bytes
            // 0-18 through bb, which shares this array, so byte 19 stays random.
            val response = ByteArray(20)
            val bb = ByteBuffer.wrap(response).order(ByteOrder.BIG_ENDIAN)

            // Generate noise and overwrite initial contents.
            random.nextBytes(response)

            // Populate certain fields that we can receive over BLE.
            bb.putLong(serverEgo.mostSignificantBits)
            bb.putLong(serverEgo.leastSignificantBits)
            bb.put(protocolTag)
            // Packs both indices into one byte, which parseVelvaZoResponse splits again. The
            // result must stay below 256, or toByte truncates it and the split goes wrong.
            bb.put((pFreq * ScanConstants.HOPPING_PATTERNS.size + pToffs).toByte())
            // Flag bits over random noise in the remaining bits.
            val noise = random.nextInt()
            // Only bits 0x80 and 0x40 are forced, and toByte keeps the low 8 bits, so the rest is
            // noise. For example, a noise low byte of 0x23 with canPlay false and canRecord true
            // gives 0x63.
            val playFlags = if (canPlay) noise or 0x80 else noise and 0x7f
            val flags =
                (if (canRecord) playFlags or 0x40 else playFlags and 0xbf).toByte()
            bb.put(flags)

            it.sendResponse(
                device = device,
                requestId = requestId,
                status = BluetoothGatt.GATT_SUCCESS,
                offset = 0,
                value = encryptPacket(response)
            )
        }

        // This should never be true, but if we get to this step
        // somehow, only inside this conditional should we handle
        // server being unexpectedly null.
        if (server == null) {
            DebugLog.logRemote(
                DebugLog.colorRed,
                "server is null (SHOULD NEVER HAPPEN); sending empty response."
            )
            gattServer?.sendResponse(
                device = device,
                requestId = requestId,
                status = BluetoothGatt.GATT_SUCCESS,
                offset = 0,
                value = ByteArray(0)
            )
            return
        }
    }
}
