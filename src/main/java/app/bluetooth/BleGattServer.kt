/*
 * Runs the device's BLE GATT server. A single instance opens the server with itself as the
 * callback, registers one primary service with five characteristics, and starts connectable
 * low-power advertising once the stack confirms the service in onServiceAdded. Read and write
 * requests from the stack are wrapped as tasks on a single-thread executor that each start
 * creates, so they run one at a time in arrival order. The starting and serverActive flags are
 * reset on every failure path and in stop, so a later start can run again. Before acting, restart
 * and stop check for connected clients whose cached UUIDs include the service UUID: restart skips
 * in that case, while stop disconnects those clients before closing.
 */
package app.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.ParcelUuid
import app.audio.DeviceUtils
import app.audio.ScanConstants
import app.bluetooth.protocol.BtProtocolHandler
import app.debuglog.DebugLog
import app.prefs.LocalDatabase
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.bluetooth.Exceptions.GattServiceNotAddedException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so instances come only from getInstance, which keeps the context it
 * was first given.
 */
class BleGattServer private constructor(private val context: Context) : BluetoothGattServerCallback() {
    /**
     * Counts disconnects reported with status 133; it is only incremented, never reset or read
     * elsewhere in this class.
     */
    private var connectionFailures = 0
    private var gattServer: BluetoothGattServer? = null
    /**
     * Created fresh on each start and shut down by stop or by a failed service add. While it is
     * null, read and write callbacks queue nothing and send no response.
     */
    private var executor: ExecutorService? = null

    /**
     * Set on entry to start and cleared on every failure path and in stop. It stays true after a
     * successful start, so a second start returns early until stop or restart clears it.
     */
    var starting = false
    var serverActive = false
    var lastEventTime: Long = 0
    lateinit var serviceCallback: CalibrationSync
    var restartCount = 0

    /**
     * This one service object is reused across restarts, so the characteristics attached in init
     * stay with it.
     */
    private val service = BluetoothGattService(ScanConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val connectionTracker = BtProtocolHandler(this)
    var database: LocalDatabase = LocalDatabase.Companion.getInstance(context)
    val preferences: SharedPreferences = (context.applicationContext as NovidApplication).encryptedPrefs

    /**
     * A timeout of 0 means advertising runs until stopAdvertising is called in stop.
     */
    private val advertiseSettings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
            .setConnectable(true)
            .setTimeout(0)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW)
            .build()

    /**
     * Advertises the service UUID and the tx power level, plus a one-byte manufacturer data block.
     */
    private val advertiseData = AdvertiseData.Builder()
            .setIncludeTxPowerLevel(true)
            .addServiceUuid(ParcelUuid(ScanConstants.SERVICE_UUID))
            .addManufacturerData(0xE0, byteArrayOf(0x00)).build()

    /**
     * The same callback object is passed to both startAdvertising and stopAdvertising, because
     * stopAdvertising finds the advertisement to stop by its callback.
     */
    private val advertiseCallback: AdvertiseCallback = AdvertiseResultCallback(this)

    companion object {
        lateinit var instance: BleGattServer

        // Creates the instance on the first call only. Later calls ignore their context argument
        // and return the existing object.
        fun getInstance(context: Context): BleGattServer {
            if (!::instance.isInitialized) {
                instance = BleGattServer(context)
            }
            return instance
        }
    }

    /**
     * Characteristics are attached once here, before any start passes the service to addService.
     */
    init {
        service.addCharacteristic(BluetoothGattCharacteristic(
                ScanConstants.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ))
        service.addCharacteristic(BluetoothGattCharacteristic(
                ScanConstants.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ))
        service.addCharacteristic(BluetoothGattCharacteristic(
                ScanConstants.READ_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE))
        service.addCharacteristic(BluetoothGattCharacteristic(
                ScanConstants.CONFIG_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ))
        service.addCharacteristic(BluetoothGattCharacteristic(
                ScanConstants.DESCRIPTOR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE))
    }

    /**
     * Does nothing while any matching client is connected, so active sessions are not cut.
     * Otherwise it stops the server, then waits CHECK_DELAY_MS on an IO coroutine, clears both
     * flags and calls start again.
     */
    fun restart() {
        if(hasConnectedNovidClients(context)) {
            DebugLog.logRemote(
                DebugLog.colorAmber,
                "Not restarting Gatt server because we have connected clients"
            )
            return
        }
        stop()
        restartCount += 1
        // The new scope is not stored anywhere, so the delayed start still runs even if stop is
        // called during the wait.
        CoroutineScope(Dispatchers.IO).launch {
            delay(ScanConstants.CHECK_DELAY_MS)
            serverActive = false
            starting = false
            start()
        }
    }

    /**
     * Returns false when no server is open; otherwise it returns the result of the stack's
     * sendResponse.
     */
    fun sendResponse(device: BluetoothDevice, requestId: Int, status: Int, offset: Int, value: ByteArray): Boolean {
        return gattServer?.sendResponse(device, requestId, status, offset, value) ?: false
    }

    /**
     * Returns early on ARC devices or while a start is in progress. It then gets the
     * BluetoothManager, creates the executor, opens the server and queues the service. Advertising
     * normally begins later in onServiceAdded. The advertising branch inside this method runs only
     * when the adapter reports no multiple-advertisement support.
     */
    fun start() {
        if(DeviceUtils.isArcDevice(context)) {
            return
        }
        if(starting) {
            DebugLog.logRemote(DebugLog.colorAmber, "Not starting Gatt server b/c we're already doing so.")
            return
        }
        starting = true
        // getSystemService can return null. In that case both flags are cleared so that a later
        // call can retry.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager? ?: run {
            serverActive = false
            starting = false
            return
        }
        executor = Executors.newSingleThreadExecutor()

        executor ?: run {
            serverActive = false
            starting = false
            return
        }
        // If this returns null, nothing inside the let block runs, and the null check after it
        // logs the failure and clears the flags.
        gattServer = bluetoothManager.openGattServer(context, this)
        gattServer?.let { server ->
            starting = true
            DebugLog.logInfo("Existing GATT Services: " + server.services?.joinToString { it.toString() })

            // addService only queues registration. The stack confirms it later through
            // onServiceAdded, which is where advertising normally starts.
            if( server.addService(service)) {
                DebugLog.logRemote(DebugLog.colorGreen, "STARTED Gatt Server")

                if(DeviceUtils.isArcDevice(context) || !bluetoothManager.adapter.isMultipleAdvertisementSupported) {
                    val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                    val advertiser = bluetoothAdapter.bluetoothLeAdvertiser
                    DebugLog.logRemote(DebugLog.colorRed, "Multiple advertisement not supported by this device.  Is Chromebook: ${DeviceUtils.isArcDevice(context)}")

                    if (advertiser != null) {
                        advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback)
                    } else {
                        Logger.log("BLE", "for some reason, bluetooth advertiser is null", 1)
                        serverActive = false
                        starting = false
                    }
                    // Logs the service list again after 5 seconds, to show whether the queued
                    // service has been registered by then.
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(TimeUnit.SECONDS.toMillis(5))
                        DebugLog.logInfo("Existing GATT Services: " + server.services?.joinToString { it.toString() })
                    }
                }
            }
            else {
                // When addService is rejected, the server and executor are released and the flags
                // are cleared, leaving the object ready for another start.
                server.close()
                executor?.shutdownNow()
                serverActive = false
                starting = false
                DebugLog.logRemote(DebugLog.colorRed, "Failed to add Gatt Service!")
            }
        }

        //If we failed to start up, log the problem
        if (gattServer == null) {
            Logger.log("BLE", "for some reason, gattServer is null", 1)
            DebugLog.logRemote(DebugLog.colorRed, "Could not start Gatt server!")
            serverActive = false
            starting = false
        }
    }

    /**
     * Disconnects matching clients, stops advertising, then closes the server. The last two steps
     * each have their own try, so a failure in one does not skip the other. The executor is shut
     * down in finally even if close throws.
     */
    fun stop() {
        if(hasConnectedNovidClients(context)) {
            val manager: BluetoothManager? = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
            manager?.let {
                val devices = it.getConnectedDevices(BluetoothProfile.GATT)

                if(devices.isNotEmpty()) {
                    for(device in it.getConnectedDevices(BluetoothProfile.GATT)) {
                        // uuids is the remote device's cached service list and may be null; such a
                        // device is left connected.
                        device.uuids?.let { uuids ->
                            for (uuid in uuids) {
                                if (uuid == ScanConstants.SERVICE_PARCEL_UUID) {
                                    DebugLog.logRemote(Color.DKGRAY, "Disconnecting client: " + device.address)
                                    gattServer?.cancelConnection(device)
                                }
                            }
                        }
                    }
                }
            }
        }

        try {
            Logger.log("BLE", "stopBLEAdvertiser", 2)
            // On a device without a default adapter this dereference throws, and the catch below
            // absorbs the exception.
            val advertiser = BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser
            if (advertiser != null) {
                advertiser.stopAdvertising(advertiseCallback)
                DebugLog.logRemote(DebugLog.colorAmber, "STOPPED Advertising")
            }
        } catch(e: Exception) {
            e.printStackTrace()
        }

        try {
            serverActive = false
            starting = false
            gattServer?.close()
            DebugLog.logRemote(DebugLog.colorAmber, "STOPPED Gatt Server")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("Gatt server failed to close!")
            FirebaseCrashlytics.getInstance().recordException(e)
        } finally {
            executor?.shutdownNow()
        }
    }

    /**
     * The request is only queued here, so the callback thread is not blocked. The queued task is
     * responsible for answering through sendResponse.
     */
    override fun onCharacteristicReadRequest(device: BluetoothDevice, requestId: Int, offset: Int,
                      characteristic: BluetoothGattCharacteristic) {
        Logger.log("BLE", "gattserver onCharacteristicReadRequest from " + device.address, 2)
        executor?.submit(CharacteristicReadTask(this, device, requestId, characteristic))
    }

    /**
     * Only the device, request id, characteristic and value reach the task; preparedWrite,
     * responseNeeded and offset are dropped.
     */
    override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
                                            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
        Logger.log("BLE", "gattserver onCharacteristicWriteRequest from " + device.address + " = " + DeviceUtils.toHex(value), 2)
        executor?.submit(CharacteristicWriteTask(this, device, requestId, characteristic, value))
    }

    /**
     * newState 0 is BluetoothProfile.STATE_DISCONNECTED. On that state the connection is cancelled
     * explicitly, and a status of 133 is also logged and counted. All other states are ignored.
     */
    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        if (0 == newState) {
            gattServer?.cancelConnection(device)
            if(status == 133) {
                DebugLog.logRemote(DebugLog.colorRed, "Out Gatt server failed with Gatt 133 for client ${device.address}")
                connectionFailures += 1
                DebugLog.logRemote(DebugLog.colorCoral, "Connect to our server failed with Gatt 133")
            }
        }
    }

    /**
     * Called by the stack after addService, and it reacts only to this class's own service UUID.
     * On success it starts advertising. On failure it records a GattServiceNotAddedException
     * carrying the status, closes the server, shuts down the executor and clears the flags.
     */
    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        if(service.uuid == ScanConstants.SERVICE_UUID) {
            if(status == BluetoothGatt.GATT_SUCCESS) {

                DebugLog.logRemote(DebugLog.colorGreen, "ADDED Gatt Service")

                Logger.log("BLE", "startBLEAdvertiser", 2)
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val advertiser = bluetoothAdapter.bluetoothLeAdvertiser

                if (advertiser != null) {
                    advertiser.startAdvertising(advertiseSettings, advertiseData, advertiseCallback)
                } else {
                    Logger.log("BLE", "for some reason, bluetooth advertiser is null", 1)
                    serverActive = false
                    starting = false
                }
            }
            else {
                DebugLog.logRemote(DebugLog.colorCoral, "Gatt Service FAILED to be added with status $status")
                FirebaseCrashlytics.getInstance().recordException(GattServiceNotAddedException("$status"))
                gattServer?.close()
                executor?.shutdownNow()
                serverActive = false
                starting = false
            }
        }
    }

    /**
     * Counts GATT-connected devices whose cached UUIDs contain SERVICE_PARCEL_UUID. For example,
     * with 3 connected devices of which 1 lists the UUID, it logs 1 matching client and 2 others
     * and returns true. It returns false when the manager is unavailable, when nothing is
     * connected, or when no device matches.
     */
    fun hasConnectedNovidClients(context: Context): Boolean {
        val manager: BluetoothManager? = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)
        manager ?: return false

        var hasNovid = false

        var novidClientCount = 0
        val connectedDevices = manager.getConnectedDevices(BluetoothProfile.GATT)
        if(connectedDevices.isNotEmpty()) {
            for (device in manager.getConnectedDevices(BluetoothProfile.GATT)) {
                device.uuids?.let { uuids ->
                    for (uuid in uuids) {
                        if (uuid == ScanConstants.SERVICE_PARCEL_UUID) {
                            novidClientCount += 1
                        }
                    }
                }
            }

            DebugLog.logRemote(
                DebugLog.colorAmber,
                "Found $novidClientCount connected NOVID clients (${connectedDevices.size - novidClientCount} other BT clients connected to this device)"
            )

            if(novidClientCount > 0) {
                hasNovid = true
            }
        }
        return hasNovid
    }
}
