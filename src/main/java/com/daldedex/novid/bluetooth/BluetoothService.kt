/*
 * Runs the app's contact-sensing rounds as a lifecycle service: each round either runs a timed BLE
 * scan or, on devices that DeviceUtils.isArcDevice reports, subscribes to Nearby messages. BLE
 * scan results become BluetoothDeviceInfo entries with an RSSI-based distance and are queued in
 * discoveredDevices. When the scan timer ends, the queue is sorted and the devices are connected
 * to one at a time. connectNearby, advanceConnectionGraceful and advanceConnection pass the queue
 * along until it is empty or the global connect timeout has passed, and then a Wi-Fi scan starts.
 * Each finished device is stored once as an interaction. onCreate must run first, because it
 * assigns every lateinit collaborator the other methods use.
 */
package com.daldedex.novid.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.text.format.DateUtils
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import app.audio.AudioController
import app.audio.DeviceStatus
import app.audio.DeviceUtils
import com.daldedex.novid.NovidApplication
import app.audio.ScanConstants
import app.analytics.AnalyticsSaveTask
import app.analytics.AnalyticsUploader
import app.analytics.InteractionSync
import app.analytics.InteractionUploadTask
import app.bluetooth.AudioReadRetryHandler
import app.bluetooth.BleGattServer
import app.bluetooth.BluetoothAlarmScheduler as BluetoothUtils
import app.bluetooth.BluetoothDeviceInfo
import app.bluetooth.BluetoothEnabledObserver
import app.bluetooth.CalibrationCache
import app.bluetooth.CalibrationSync
import app.bluetooth.DeviceComparator
import app.bluetooth.DeviceErrorConsumer
import app.bluetooth.DeviceType
import app.bluetooth.ErrorLogger
import app.bluetooth.ForegroundNotificationManager
import app.bluetooth.NearbySubscribeFailureListener
import app.bluetooth.NearbyUnsubscribeFailureListener
import app.bluetooth.NewInteractionNotifier
import app.bluetooth.PublishFailureHandler
import app.bluetooth.PublishStoppedHandler
import app.bluetooth.ReadAudioVersionFunction
import app.bluetooth.ReadCharacteristicMapper
import app.bluetooth.StartMode
import app.bluetooth.Step1ResponseConsumer
import app.bluetooth.UltrasoundStateObserver
import app.bluetooth.WarningType
import app.bluetooth.WifiRepository
import app.bluetooth.WriteInformFunction
import app.bluetooth.fetchCalibrationData
import app.bluetooth.protocol.BtProtocolHandler
import app.interactions.InteractionsSharedRepository
import app.prefs.LocalDatabase
import app.prefs.SettingsStore
import app.nearby.NearbyDeviceInfo
import app.nearby.ScanState
import app.nearby.ScanController
import app.debuglog.DebugLog
import com.daldedex.novid.settings.data2.SettingsSharedRepository
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.MessageFilter
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.gms.nearby.messages.PublishCallback
import com.google.android.gms.nearby.messages.PublishOptions
import com.google.android.gms.nearby.messages.Strategy
import com.google.android.gms.nearby.messages.SubscribeCallback
import com.google.android.gms.nearby.messages.SubscribeOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.rx.ReplayingShare
import com.polidea.rxandroidble2.LogConstants
import com.polidea.rxandroidble2.LogOptions
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.Timeout
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.scan.ScanResult
import com.polidea.rxandroidble2.scan.ScanSettings
import common.util.logging.Logger
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.roundToInt
import org.threeten.bp.Duration
import org.threeten.bp.LocalTime
import timber.log.Timber

/**
 * Implements CalibrationSync, so WifiRepository and BleGattServer, which receive this instance as
 * serviceCallback in onCreate, can read the scan timing, store interactions and trigger publishing
 * through the overridden members below.
 */
class BluetoothService : LifecycleService(), CalibrationSync {

  /** Encrypts and decrypts the 20-byte protocol packets. */
  @JvmField val protocolHandler = BtProtocolHandler()

  /** RSSI correction for this device model */
  private var rssiCorrection: Byte = 0

  /** TX power calibrated for this device model */
  private var defaultTxPower = (-70).toByte()

  /**
   * Registered in onCreate and unregistered in onDestroy, together with the Wi-Fi and location
   * receivers; the two calls have to stay paired.
   */
  private val stateReceiver: BroadcastReceiver = BluetoothStateReceiver()
  private val locationReceiver = LocationProvidersReceiver()
  private lateinit var audioControl: AudioController
  lateinit var notification: ForegroundNotificationManager
  private lateinit var gattServer: BleGattServer
  private lateinit var rxBleClient: RxBleClient
  private lateinit var interactionsSharedRepository: InteractionsSharedRepository
  private lateinit var scanningStateRepository: ScanController
  private lateinit var settingsRepository: SettingsSharedRepository
  lateinit var prefsWrapper: SettingsStore
  private lateinit var wifiRepository: WifiRepository
  private lateinit var localDatabase: LocalDatabase
  lateinit var prefs: SharedPreferences

  private var scanDisposable: Disposable? = null
  private var uploadTask: ScheduledFuture<*>? = null

  /**
   * Work queue for one connect round: onScanResult appends to it, stopScan replaces it with a
   * sorted copy, and advanceConnection polls the next target and appends retries to the back.
   * startScan clears it at the start of every round.
   */
  private var discoveredDevices = LinkedBlockingDeque<BluetoothDeviceInfo>()
  /**
   * Holds the subscriptions of the device being connected to. advanceConnection clears it before
   * moving on, which ends that device's reads and writes.
   */
  @JvmField var disposables = CompositeDisposable()
  /**
   * The current device's shared connection, reassigned by every connectNearby call;
   * advanceConnectionGraceful writes its final packet over whichever connection was set last.
   */
  lateinit var connectionObservable: Observable<RxBleConnection>

  @JvmField var nearbyPublished = false
  private lateinit var nearbyMessage: Message
  private var receiversRegistered = false
  /**
   * Head of the queue as stopScan left it before sorting; a FORCE_CONNECT start command connects
   * to this device.
   */
  private var nextConnectTarget: BluetoothDeviceInfo? = null
  var scanMode = StartMode.AUTOMATIC
  var scanState: ScanState = ScanState.IDLE
  set(value) {
    // The setter pushes every assignment to scanStateFlow, even a repeated value; only a real
    // change is logged, publishes a fresh NearbyDeviceInfo and stores the new field value.
    synchronized(this) {
      scanningStateRepository.scanStateFlow.value = value
      if (value !== field) {
        DebugLog.d(Color.DKGRAY, "$field --> $value")
        scanningStateRepository.updateNearbyDeviceInfo(
          NearbyDeviceInfo(
            discoveredDevices.size,
            0,
            Double.MAX_VALUE,
            Double.MAX_VALUE,
            value,
            false
            )
          )
        field = value
      }
    }
  }
  /**
   * Low-latency scanning, with the library's location-services check turned off, so a scan is
   * attempted even when location is off.
   */
  private val scanSettings = ScanSettings
    .Builder()
    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
    .setShouldCheckLocationServicesState(false)
    .build()
  private var selfContext: LifecycleService = this
  @JvmField var scanningEnabled = true
  /**
   * Counts only final connect failures whose BleDisconnectedException state is 133; retried
   * attempts are not counted. The value only appears in the scan log lines.
   */
  private var gatt133Count = 0

  /** Number of times GATT connect() has generated an exception in total - historical  */
  private var connectFailureCount = 0
  /**
   * Time of the most recent BLE scan result; it is persisted under "lastGoodScanMs" and restored
   * in onCreate, so it survives a service restart.
   */
  private var lastGoodScanMs = 0L
  /**
   * Budget, measured from the stored scan start time, after which advanceConnection stops taking
   * new targets; onCreate picks it per device kind.
   */
  private var globalConnectTimeoutMs = ScanConstants.SHORT_TIMEOUT_MS
  /**
   * UUIDs already recorded from Nearby during this round; startScan clears the set, so each peer
   * is recorded at most once per round.
   */
  private val connectedUuids = mutableSetOf<UUID>()
  /**
   * Decodes Nearby messages laid out the same way publishMessage builds them: the 20-byte
   * encrypted content is decrypted and the first 16 bytes are read as two big-endian longs forming
   * a UUID.
   */
  private var messageListener: MessageListener = object : MessageListener() {
    override fun onFound(message: Message?) {
      if (message != null) {
        val content = message.content
        val deviceUuid: UUID?
        if (content.size != 20) {
          DebugLog.d(
            DebugLog.colorRed,
            "Received bad protocol packet: " + DeviceUtils.toHex(content) + ", advancing connection..."
            )
          deviceUuid = null
        }
        else {
          val buffer = ByteBuffer.wrap(protocolHandler.decryptPacket(content)).order(ByteOrder.BIG_ENDIAN)
          deviceUuid = UUID(buffer.long, buffer.long)
        }
        if (deviceUuid != null) {
          DebugLog.d(DebugLog.colorGreen, "Nearby FOUND incoming message: $deviceUuid")
          // Set.add returns false for a duplicate, so a UUID heard twice in one round goes to the
          // else branch. A new UUID is recorded as a CHROMEBOOK interaction with a fixed rssi
          // value of 10.0 and the current scanIntervalSec.
          if (connectedUuids.add(deviceUuid)) {
            recordInteraction(
              BluetoothDeviceInfo(
                deviceType = DeviceType.CHROMEBOOK,
                interactionType = scanIntervalSec,
                fallbackName = deviceUuid.toString(),
                rssi = 10.0,
                connectionState = 6
                )
              )
          }
          else {
            DebugLog.d(DebugLog.colorAmber, "Already saw $deviceUuid")
          }
        }
      }
    }

    override fun onLost(message: Message?) {}
  }

  /** Called when the Nearby subscription expires; falls back to a Bluetooth scan. */
  private val subscriptionListener: SubscribeCallback = object : SubscribeCallback() {
    override fun onExpired() {
      DebugLog.d(DebugLog.colorAmber, "Unsubscribed from Nearby")
      // On expiry the state drops to IDLE first and a BLE scan is scheduled 10 seconds later. This
      // happens even on devices whose rounds normally use Nearby.
      scanState = ScanState.IDLE
      startBtScan(TimeUnit.SECONDS.toMillis(10L))
    }
  }
  /**
   * Only logs; publishing is not restarted here.
   */
  private val publishCallback: PublishCallback = object : PublishCallback() {
    override fun onExpired() {
      DebugLog.d(DebugLog.colorAmber, "PublishCallback.onExpired()")
    }
  }

  // Publish until a minute past midnight, capped at the Nearby maximum TTL
  private val publishHandle: PublishOptions = PublishOptions.Builder()
    .setStrategy(
      Strategy.Builder()
        .setTtlSeconds(
          min(
            Duration.between(LocalTime.now(), LocalTime.MAX).seconds.toInt() + 60,
            Strategy.TTL_SECONDS_MAX
            )
          )
        .setDistanceType(Strategy.DISTANCE_TYPE_EARSHOT)
        .setDiscoveryMode(Strategy.DISCOVERY_MODE_BROADCAST)
        .build()
      )
    .setCallback(publishCallback)
    .build()
  /**
   * Subscriptions last LOCK_SECONDS; when one expires, subscriptionListener falls back to a BLE
   * scan. The filter accepts all message types that belong to this app.
   */
  private val subscribeHandle: SubscribeOptions = SubscribeOptions.Builder()
    .setStrategy(
      Strategy.Builder()
        .setTtlSeconds(ScanConstants.LOCK_SECONDS.toInt())
        .setDistanceType(Strategy.DISTANCE_TYPE_EARSHOT)
        .build()
      )
    .setFilter(MessageFilter.INCLUDE_ALL_MY_TYPES)
    .setCallback(subscriptionListener)
    .build()

  /**
   * Service start command, possible sources are MainActivity and various AlarmManagers
   */
  override fun onStartCommand(
    intent: Intent?,
    flags: Int,
    startId: Int
    ) :
    Int {
    DebugLog.d(
      Color.DKGRAY,
      "onStartCommand() with state = $scanState and intent $intent with extras: ${intent?.extras}"
      )
    // RE_ENABLE is handled here for every intent, before the dispatch below, so a re-enabled
    // service counts as enabled for the alarm and uptime steps of this same call.
    if (intent?.hasExtra("RE_ENABLE") == true) {
      scanningEnabled = true
      ScanController.getInstance(this).scanningEnabled.value = true
      DebugLog.d(DebugLog.colorAmber, "Scanning has been re-enabled!")
    }
    notification.evaluateWarnings()
    // Start commands arrive many times, but the LiveData observers must be attached only once per
    // service instance, so this flag guards the calls.
    if (!receiversRegistered) {
      scanningStateRepository.scanningEnabledData.observe(this, scanningEnabledObserver)
      settingsRepository.ultrasoundLiveData.observe(this, settingsObserver)
      receiversRegistered = true
    }
    // Each start command while scanning is enabled re-arms the alarm and records how long ago the
    // app started.
    if (scanningEnabled) {
      BluetoothUtils.scheduleAlarm(this)
      val status = DeviceStatus
      // If APP_START_TIME is missing, the default is the current time, which gives an uptime of 0
      // and records no milestone.
      val lastRan = (applicationContext as NovidApplication).encryptedPrefs.getLong(
        "APP_START_TIME",
        System.currentTimeMillis()
        )
      val localUptime = System.currentTimeMillis() - lastRan
      (applicationContext as NovidApplication).encryptedPrefs.edit().putLong("SERVICE_LAST_RAN_AT", System.currentTimeMillis())
        .putLong("APP_UPTIME", localUptime)
        .apply()
      DebugLog.log("Uptime: " + DateUtils.getRelativeTimeSpanString(System.currentTimeMillis() - localUptime))
      // At most one milestone is recorded per call, and the 24-hour one is checked first. Example:
      // with 30 h of uptime and neither milestone stored, this call records 24 h; a later call
      // with the 24 h milestone already stored then records 6 h.
      if (localUptime >= TimeUnit.HOURS.toMillis(24) && !status.isUptimeRecorded(
          this, TimeUnit.HOURS.toMillis(
            24
            )
          )
      ) {
        status.recordUptimeMilestone(this, TimeUnit.HOURS.toMillis(24))
      }
      else if (localUptime >= TimeUnit.HOURS.toMillis(6) && !status.isUptimeRecorded(
          this, TimeUnit.HOURS.toMillis(
            6
            )
          )
      ) {
        status.recordUptimeMilestone(this, TimeUnit.HOURS.toMillis(6))
      }
    }
    // A null intent, such as a system restart of the service, only does the common work above.
    if (intent == null) {
      return super.onStartCommand(intent, flags, startId)
    }
    // Only the first matching extra is acted on, in the order below; an intent with no extras
    // starts a scan.
    if (intent.extras == null) {
      startScan()
    }
    else if (intent.hasExtra("FORCE_REFRESH")) {
      startScan()
    }
    else if (intent.hasExtra("FORCE_CONNECT")) {
      // nextConnectTarget may be null, and connectNearby then ends the round at once.
      connectNearby(nextConnectTarget)
    }
    else if (intent.hasExtra("MIC_REFRESH")) {
      audioControl.init(applicationContext)
      notification.evaluateWarnings()
    }
    else if (intent.hasExtra("SCAN_WIFI")) {
      scanWifi()
    }
    else if (intent.hasExtra("RE_ENABLE")) {
      ScanController.getInstance(this).scanningEnabled.value = true
      DebugLog.d(DebugLog.colorAmber, "Scanning has been re-enabled!")
      startScan() // continue scanning as soon as we're back
    }
    else if (intent.hasExtra("MODE_SWITCH")) {
      // Switching to MANUAL cancels the alarm but does not stop a scan already running; switching
      // to AUTOMATIC scans at once and re-arms the alarm.
      if (scanMode === StartMode.MANUAL) {
        scanMode = StartMode.AUTOMATIC
        DebugLog.d(DebugLog.colorAmber, "Mode is now AUTOMATIC")
        startScan()
        BluetoothUtils.scheduleAlarm(this)
      }
      else {
        scanMode = StartMode.MANUAL
        BluetoothUtils.cancelAlarm(this)
        DebugLog.d(DebugLog.colorAmber, "Mode is now MANUAL.")
      }
    }
    else {
      DebugLog.d(DebugLog.colorAmber, "Unhandled intent: $intent")
    }
    return super.onStartCommand(intent, flags, startId)
  }

  override fun onCreate() {
    super.onCreate()
    val analytics = FirebaseAnalytics.getInstance(this)
    analytics.logEvent("BluetoothService_onCreate", bundleOf("value" to 1L))
    DebugLog.d(Color.DKGRAY, "BluetoothService.onCreate()")
    // Arc devices get the IDLE_TIMEOUT_MS budget for their connect rounds instead of the short
    // one.
    globalConnectTimeoutMs = if (!DeviceUtils.isArcDevice(this)) ScanConstants.SHORT_TIMEOUT_MS
    else ScanConstants.IDLE_TIMEOUT_MS

    // Initialize everything
    audioControl = AudioController.getInstance().init(this)
    notification = ForegroundNotificationManager(this)
    notification.evaluateWarnings()
    // prefs must be assigned before the lastGoodScanMs and calibration reads below, and before any
    // other method calls getLastScanStartedMs.
    prefs = (applicationContext as NovidApplication).encryptedPrefs
    prefsWrapper = SettingsStore(this)
    localDatabase = LocalDatabase.getInstance(this)
    wifiRepository = WifiRepository.getInstance(this)
    wifiRepository.serviceCallback = this
    interactionsSharedRepository = InteractionsSharedRepository.getInstance(this)
    scanningStateRepository = ScanController.getInstance(this)
    settingsRepository = SettingsSharedRepository.getInstance(this)
    // Starts from the repository's stored enabled flag; the observer registered in onStartCommand
    // keeps it updated later.
    scanningEnabled = scanningStateRepository.scanningEnabled.value
    lastGoodScanMs = prefs.getLong("lastGoodScanMs", lastGoodScanMs)
    Nearby.getMessagesClient(this)
    // Placeholder message so onDestroy always has something to unpublish; publishMessage replaces
    // it with the encrypted UUID packet.
    nearbyMessage = Message(prefsWrapper.password.toByteArray())
    DeviceUtils.getOrCreateVelvaZo(localDatabase, prefs)

    // Initialize receivers
    registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    registerReceiver(wifiRepository.receiver, IntentFilter("android.net.wifi.SCAN_RESULTS"))
    registerReceiver(locationReceiver, IntentFilter("android.location.PROVIDERS_CHANGED"))

    // Schedule uploads every 15 minutes
    val uploader = InteractionSync.getInstance(this)
    // Initial delay 0 and a period of 900 seconds, so the first upload runs at once and then every
    // 15 minutes; onDestroy cancels the task without interrupting a run in progress.
    uploadTask = uploader.scheduler.scheduleAtFixedRate(InteractionUploadTask(uploader), 0L, 900L, TimeUnit.SECONDS)
    // Calibration key in the form manufacturer,device,model; the constants are taken from
    // calibrationByDevice after CalibrationCache has been constructed with prefs.
    val testKey = Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL
    CalibrationCache(prefs)
    val calibration = CalibrationCache.calibrationByDevice[testKey]
    var matchMessage = if (calibration == null) {
      "using failsafe (ERROR: SHOULD NEVER HAPPEN)"
    }
    else {
      defaultTxPower = calibration.txPwr
      rssiCorrection = calibration.rssiCorr
      "found exact match"
    }
    // If neither the exact key nor "avg:android" is present, the field defaults stay in place: TX
    // power -70 and RSSI correction 0.
    if (calibration == null) {
      val fallback = CalibrationCache.calibrationByDevice["avg:android"]
      if (fallback != null) {
        defaultTxPower = fallback.txPwr
        rssiCorrection = fallback.rssiCorr
        matchMessage = "using average Android"
      }
    }
    DebugLog.d(
      Color.DKGRAY,
      "Device $testKey: $matchMessage for TX Power ${defaultTxPower.toInt()}" +
          " and RSSI correction ${rssiCorrection.toInt()}"
      )
    // The tag is set only after calibration is resolved, and it is copied to the GATT server's
    // connection tracker below, so this order must stay.
    protocolHandler.protocolTag = defaultTxPower

    // Register this BluetoothService
    gattServer = BleGattServer.getInstance(this)
    gattServer.serviceCallback = this
    gattServer.connectionTracker.protocolTag = protocolHandler.protocolTag

    rxBleClient = RxBleClient.create(this)
    interactionsSharedRepository.summaryFlow.filterNotNull().asLiveData().observe(this, NewInteractionNotifier(this))
    // Process-wide: errors that RxJava cannot deliver to a subscriber, such as those raised after
    // a disposal, go to ErrorLogger instead of the thread's uncaught-exception handler.
    RxJavaPlugins.setErrorHandler(ErrorLogger.INSTANCE)
    RxBleClient.updateLogOptions(
      LogOptions.Builder()
        .setLogLevel(LogConstants.NONE)
        .setMacAddressLogSetting(LogConstants.NONE)
        .setUuidsLogSetting(LogConstants.NONE)
        .setShouldLogAttributeValues(false)
        .build()
      )
  }

  override fun onDestroy() {
    super.onDestroy()
    if (scanningEnabled) {
      val analytics = FirebaseAnalytics.getInstance(this)
      analytics.logEvent("BluetoothService_onDestroy", bundleOf("value" to 1L))
    }
    DebugLog.d(DebugLog.colorRed, "BluetoothService.onDestroy()")
    // Stops any running scan and the upload schedule before the receivers are removed and the GATT
    // server and audio are released.
    scanDisposable?.dispose()
    uploadTask?.cancel(false)
    unregisterReceiver(stateReceiver)
    unregisterReceiver(wifiRepository.receiver)
    unregisterReceiver(locationReceiver)
    gattServer.stop()
    AudioController.getInstance().release(true)
    disposables.clear()
    // Nearby cleanup runs only on Arc devices, the only ones that subscribe or publish.
    if (DeviceUtils.isArcDevice(this)) {
      Nearby.getMessagesClient(this)
        .unsubscribe(messageListener)
        .addOnFailureListener(NearbyUnsubscribeFailureListener.instance)
      if (nearbyPublished) {
        Nearby.getMessagesClient(this)
          .unpublish(nearbyMessage)
          .addOnSuccessListener(PublishStoppedHandler(this))
      }
      connectedUuids.clear()
    }
  }

  override fun isScanningEnabled() = scanningEnabled

  override suspend fun recordInteractionsBatch(devices: List<BluetoothDeviceInfo>?) {
    if (devices == null) {
      DebugLog.d(DebugLog.colorRed, "Could not record batch interactions!")
      return
    }
    // Each mapped interaction is saved in turn inside the caller's coroutine; the log reports the
    // size of the input list.
    for (interaction in devices.map { it.toInteractionJson() }) {
      interactionsSharedRepository.saveInteraction(interaction)
    }
    DebugLog.d(DebugLog.colorGreen, "RECORDED ${devices.size} INTERACTIONS")
  }

  /**
   * bonded works as a recorded-once flag: the first call sets it, and later calls for the same
   * object, including the one from advanceConnection, return early.
   */
  override fun recordInteraction(device: BluetoothDeviceInfo) {
    if (device.bonded) {
      return
    }
    device.bonded = true
    // Devices with a connectionState below 3 unlock the audio controller at the device's
    // timestamp; the Nearby path uses state 6 and skips this.
    if (device.connectionState < 3) {
      audioControl.unlock(device.timestampMillis)
    }
    val interaction = device.toInteractionJson()
    if (interaction != null) {
      // The save runs on GlobalScope, so destroying the service does not cancel it.
      GlobalScope.launch(Dispatchers.IO) { interactionsSharedRepository.saveInteraction(interaction) }
      Timber.tag("BLE").d("Logged interaction $device")
      DebugLog.d(
        DebugLog.colorGreen,
        "RECORDED INTERACTION: dist: ${device.rssi} ultraDist: ${
          device.averageSpeed} from $device"
        )
      val enabled = device.enabled
      val ultrasoundDistance = device.averageSpeed
      val identifier = device.displayName()
      // These three branches only choose the log message: enabled false means audio failed or was
      // not heard, and an averageSpeed of exactly 0.0 means the audio could not be processed.
      if (!enabled) {
        DebugLog.d(DebugLog.colorOrange, "BT Connect succeeded but audio failed or was not heard for $identifier")
      }
      else if (ultrasoundDistance == 0.0) {
        DebugLog.d(
          DebugLog.colorOrange,
          "BT Connect succeeded but audio was unprocessable for $identifier"
          )
      }
      else {
        DebugLog.d(DebugLog.colorTeal, "BT Connect succeeded AND ultrasound succeeded for $identifier")
      }
      // Refreshes the UI summary with this device's distance values and the queue size that is
      // left.
      scanningStateRepository.updateNearbyDeviceInfo(
        NearbyDeviceInfo(
          discoveredDevices.size,
          discoveredDevices.size - discoveredDevices.size,
          device.rssi,
          device.averageSpeed,
          scanState,
          false
          )
        )
    }
    else {
      DebugLog.d(DebugLog.colorRed, "Could not log interaction!")
    }
  }

  /**
   * Only Arc devices publish over Nearby.
   */
  override fun publishIfNeeded() {
    if (DeviceUtils.isArcDevice(this)) {
      publishMessage()
    }
  }

  override fun getLastScanStartedMs() = prefs.getLong("lastScanStartedMs", 0L)

  /**
   * Runs the full start command path with FORCE_REFRESH, so warnings, the alarm and the uptime
   * bookkeeping are redone. startScan's throttle still applies.
   */
  override fun onScanOverdue() {
    DebugLog.d(
      DebugLog.colorAmber,
      "Warning: Scan interval was longer than " +
          "TIMER_MAX_MS, (was ${System.currentTimeMillis() - getLastScanStartedMs()}" + ") attempting to start now."
      )
    FirebaseCrashlytics.getInstance().recordException(Exceptions.BTWakeupFromScan())
    val intent = Intent()
    intent.putExtra("FORCE_REFRESH", true)
    onStartCommand(intent, 0, 0)
  }

  /** Records the finished device and moves on to the next one, retrying some disconnects. */
  fun advanceConnection(
    throwable: Throwable?,
    device: BluetoothDeviceInfo
    ) {
    // A device that was already recorded must not be advanced a second time.
    if (device.bonded) {
      return
    }
    if (throwable != null) {
      DebugLog.d(DebugLog.colorAmber, "advanceConnection called with error $throwable")
    }
    // Clearing here ends the finished device's connection subscriptions before the next connect
    // starts.
    disposables.clear() // Clear current connection

    // Check if a retry is requested
    var retry = false
    // Only BleDisconnectedException with a state other than -1 or 0, or
    // BleAlreadyConnectedException, asks for a retry.
    if (throwable != null) {
      retry = if (throwable is BleDisconnectedException) {
        throwable.state != -1 && throwable.state != 0
      }
      else {
        throwable is BleAlreadyConnectedException
      }
    }
    // Each device gets up to 3 retries: scanCount counts them, and the device goes to the back of
    // the queue so the others are tried first.
    if (retry && device.scanCount < 3) {
      DebugLog.d(DebugLog.colorAmber, "Adding $device to the back of the list for retry")
      ++device.scanCount
      discoveredDevices.addLast(device)
    }
    else {
      retry = false
    }
    // poll returns null when the queue is empty; if the device was just re-queued into an empty
    // queue, it becomes its own next target.
    var nextTarget: BluetoothDeviceInfo? = discoveredDevices.poll()
    // Example: with a stored scan start 50 s ago and a 40 s budget, the round stops here, and the
    // current device is recorded instead of retried.
    if (System.currentTimeMillis() - getLastScanStartedMs() >= globalConnectTimeoutMs) {
      nextTarget = null
      DebugLog.d(
        DebugLog.colorAmber,
        "Global connect timeout exceeded!  Stopping connect cycle until next round."
        )
      retry = false
    }
    // Every device that is not going to be retried is recorded, including failed ones, so
    // recordInteraction decides what the stored entry shows.
    if (!retry) {
      recordInteraction(device)
    }
    if (throwable != null) {
      throwable.printStackTrace()
      if (!retry) {
        // Failure counters and crash reports cover only final failures, not attempts that will be
        // retried.
        connectFailureCount++
        if (throwable is BleDisconnectedException && throwable.state == 133) {
          gatt133Count++
          FirebaseCrashlytics.getInstance().recordException(Exceptions.Gatt133Exception())
        }
        else {
          FirebaseCrashlytics.getInstance().recordException(throwable)
        }
        DebugLog.d(DebugLog.colorCoral, "Failed to complete connection $device with error: $throwable")
      }
      else {
        if (throwable is BleDisconnectedException) {
          DebugLog.d(
            DebugLog.colorRed,
            "Connect failed with error BleDisconnectedException - " +
                throwable.state
            )
        }
        else {
          DebugLog.d(DebugLog.colorRed, "Connect failed with error ${throwable.javaClass.simpleName}")
        }
      }
    }

    // Retry after a small delay
    if ((nextTarget?.scanCount ?: 0) > 0) {
      // A target that has been retried before is connected only after MIN_INTERVAL_MS, inside
      // lifecycleScope, so the delay is dropped if the service is destroyed.
      lifecycleScope
      .launch { delay(ScanConstants.MIN_INTERVAL_MS); connectNearby(nextTarget) }
    }
    else {
      connectNearby(nextTarget)
    }
  }

  /**
   * Routes connection errors: a ProtocolSkipToLastWrite signal runs the final write of the
   * exchange, and any other throwable, or null, goes straight to advanceConnection.
   */
  fun advanceConnectionGraceful(
    throwable: Throwable?,
    device: BluetoothDeviceInfo
    ) {
    if (throwable is Exceptions.ProtocolSkipToLastWrite) {
      DebugLog.d(DebugLog.colorGreen, "--> WRITE_EGO_DIST_INTVL V2")

      val handler = protocolHandler
      val velvaZoUuid = DeviceUtils.getOrCreateVelvaZo(localDatabase, prefs)

      // Bluetooth distance estimate from the corrected RSSI
      val correctedRssi = device.minRssi + device.calibrationByte
      // Worked example: minRssi -80 with calibrationByte 0 and offset -70 gives 10^((-70+80)/20) ≈
      // 3.16 m. A corrected value above 20 is pinned at 30.0 m.
      val btDistance = if (correctedRssi > 20) {
        30.0
      }
      else {
        Math.pow(10.0, (device.offset.toDouble() - correctedRssi) / 20.0)
      }
      device.distance = btDistance
      // The distance is rounded to one decimal, so 3.162 becomes 3.2.
      device.distance = (btDistance * 10.0).roundToInt() / 10.0

      var hasAudio = false
      // A non-zero heartRate or sleepMinutes counts as audio being present; the controller's last
      // threshold and mean are then copied onto the device.
      if (device.heartRate > 0 || device.sleepMinutes > 0) {
        device.humidity = AudioController.getInstance().lastThreshold
        device.temperature = AudioController.getInstance().lastMean
        hasAudio = true
      }
      // An ultrasound distance is computed only when all five audio fields are positive; otherwise
      // averageSpeed keeps its earlier value.
      if (device.batteryLevel > 0 && device.heartRate > 0 && device.stepCount > 0 &&
        device.sleepMinutes > 0 && device.activeMinutes > 0
      ) {
        val localSampleRate = AudioController.getInstance().sampleRate
        device.calories = localSampleRate
        val remoteReceive = device.heartRate.toDouble()
        val remoteSampleRate = device.activeMinutes.toDouble()
        val localEmit = device.batteryLevel.toDouble()
        val localRate = localSampleRate.toDouble()
        // Two-way ultrasound time of flight at 343 m/s
        device.averageSpeed = (device.sleepMinutes / localRate + (remoteReceive / remoteSampleRate - localEmit / localRate) -
            device.stepCount / remoteSampleRate) * 343.0 / 2
        // Worked example: both rates 48000, sleepMinutes 48000 (1 s), heartRate 96000 (2 s),
        // batteryLevel 48000 (1 s), stepCount 95904 (1.998 s): (1 + 2 − 1 − 1.998) × 343 / 2 ≈
        // 0.343 m. The result is kept to two decimals.
        device.averageSpeed = (device.averageSpeed * 100.0).roundToInt() / 100.0
      }
      val ultrasoundDistance = device.averageSpeed
      // The rssi field holds a distance in metres here. An ultrasound value from -3 to 10 m is
      // trusted, with non-positive values raised to 1.0. With audio present but the value out of
      // range, a Bluetooth distance under 10 m is used; otherwise the result is 10 m with the flag
      // set.
      if (hasAudio && -3.0 <= ultrasoundDistance && ultrasoundDistance <= 10.0) {
        device.enabled = true
        device.rssi = if (ultrasoundDistance <= 0.0) 1.0 else ultrasoundDistance
      }
      else if (hasAudio) {
        if (device.distance < 10.0) {
          device.rssi = device.distance
          device.enabled = false
        }
        else {
          device.rssi = 10.0
          device.enabled = true
        }
      }
      else {
        device.rssi = device.distance
        device.enabled = false
      }
      // The floor makes the encoded distance at least 1: rint(0.051 × 10) = 1.
      if (device.rssi < 0.051) {
        device.rssi = 0.051
      }
      // Distance is encoded in tenths of a metre, clamped to one unsigned byte: 3.2 m gives 32,
      // and anything from 25.5 m up gives 255.
      val encodedDistance = Math.rint(device.rssi * 10.0).toInt().coerceIn(0, 255)
      // Example: an interactionType of 600 s encodes as 150; values of 1020 s or more clamp to
      // 255.
      val encodedInterval = (device.interactionType / 4).coerceIn(0, 255)

      // Alter ego UUID, distance, interval and the ultrasound flag, padded with random bytes
      val packet = ByteArray(20)
      // Random fill first, so after the 16 UUID bytes and the three data bytes, the final byte of
      // the 20 stays random.
      handler.random.nextBytes(packet)
      val buffer = ByteBuffer.wrap(packet).order(ByteOrder.BIG_ENDIAN)
      buffer.putLong(velvaZoUuid.mostSignificantBits)
      buffer.putLong(velvaZoUuid.leastSignificantBits)
      buffer.put(encodedDistance.toByte())
      buffer.put(encodedInterval.toByte())
      val nextInt = handler.random.nextInt()
      // Only the top bit carries device.enabled; the low seven bits are random.
      buffer.put((if (device.enabled) nextInt or 0x80 else nextInt and 0x7f).toByte())
      val message = handler.encryptPacket(packet)
      // The write goes over the shared connection. Success or failure, including a STATUS_DELAY_MS
      // timeout, hands the device to advanceConnection.
      connectionObservable
      .flatMapSingle(WriteInformFunction(message))
      .timeout(ScanConstants.STATUS_DELAY_MS, TimeUnit.MILLISECONDS)
      .take(1)
      .subscribe({ advanceConnection(null, device) }, { disconnectError -> advanceConnection(disconnectError, device) })
      .let { disposables.add(it) }
    }
    else {
      if (throwable != null) {
        DebugLog.d(DebugLog.colorAmber, "advanceConnectionGraceful got called with the error $throwable")
      }
      advanceConnection(throwable, device)
    }
  }

  /** Connect to the next nearby bluetooth device.  */
  fun connectNearby(nextTarget: BluetoothDeviceInfo?) {
    DebugLog.d(Color.DKGRAY, "connect: $nextTarget")
    // A null target, or one without a BLE device, ends the round: scanState goes to IDLE and a
    // Wi-Fi scan starts.
    if (nextTarget != null) {
      val identifierDevice = nextTarget.identifier
      if (identifierDevice != null) {
        val unit = TimeUnit.MILLISECONDS
        // ReplayingShare lets bindConnection and the final write reuse this one connection instead
        // of opening new ones.
        val connection = identifierDevice
          .establishConnection(
            false,
            Timeout(ScanConstants.PING_INTERVAL_MS, unit)
            )
          .compose(ReplayingShare.instance<RxBleConnection>())
        connectionObservable = connection
        // Success here only starts the step-1 exchange; the step-3 read is bound once the step-2
        // write is acknowledged. Moving to the next device happens from the error path or from
        // advanceConnectionGraceful.
        connection
          .delay(ScanConstants.MIN_INTERVAL_MS, unit)
          .flatMapSingle(ReadAudioVersionFunction(this, nextTarget))
          .timeout(ScanConstants.RESPONSE_TIMEOUT_MS, unit)
          .take(1)
          .doOnNext(Step1ResponseConsumer(this, nextTarget))
          .subscribe({ }, { disconnectError -> advanceConnectionGraceful(disconnectError, nextTarget) })
          .let { disposables.add(it) }
        return
      }
    }
    // If there are no more devices, finish the scan
    DebugLog.d(Color.DKGRAY, "Finished connecting to nearby devices.")
    // The IDLE state lets the next startScan pass its throttle at once.
    scanState = ScanState.IDLE
    scanWifi()
  }

  /** Bind disposable connection to rxBleConnection observable.  */
  fun bindConnection(
    rxBleConnection: Observable<RxBleConnection>,
    device: BluetoothDeviceInfo
    ) {
    // Reads over the shared connection within STATUS_DELAY_MS. The subscription joins disposables,
    // so advanceConnection tears it down with the rest.
    rxBleConnection
    .flatMapSingle(ReadCharacteristicMapper.instance)
    .timeout(ScanConstants.STATUS_DELAY_MS, TimeUnit.MILLISECONDS)
    .take(1)
    .subscribe(AudioReadRetryHandler(this, device, rxBleConnection), DeviceErrorConsumer(this, device))
    .let { disposables.add(it) }
  }

  /** Returns the last time (in EPOCH millis) that the BT calibration constants were checked.  */
  val calibrationLastChecked: Long
    get() = prefs.getLong("com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_LAST", 0L)

  /** Stop Scanning for new devices (scan timeout reached) and start connecting.  */
  fun stopScan() {
    Logger.log("BLE", "Stop Scan", 2)
    scanDisposable?.dispose()
    // With Bluetooth off there is no connect round; only the BT warning is shown.
    if (BluetoothAdapter.getDefaultAdapter().isEnabled) {
      DebugLog.d(Color.DKGRAY, "BT Scan found " + discoveredDevices.size + " nearby devices")
      // The toggle has already been flipped by startBtScanBody for this scan, so the value read
      // here is the filter mode that scan used.
      val message = "scanResults,allFilters=" +
          prefsWrapper.prefs.getBoolean("com.daldedex.novid.SCAN_FILTER_TOGGLE", true) +
          ",total=" + discoveredDevices.size +
          ",ios=" + discoveredDevices.count { it.deviceType === DeviceType.IOS } +
          ",iosBg=" + discoveredDevices.count { it.deviceType === DeviceType.IOS_BACKGROUND } +
          ",android=" + discoveredDevices.count { it.deviceType === DeviceType.ANDROID }
      AnalyticsUploader.executor.submit(AnalyticsSaveTask("bt", message))
      if (discoveredDevices.isEmpty()) {
        DebugLog.d(DebugLog.colorYellow, "No devices found to connect to.")
      }
      else {
        scanningStateRepository.updateNearbyDeviceInfo(
          NearbyDeviceInfo(
            discoveredDevices.size,
            0,
            Double.MAX_VALUE,
            Double.MAX_VALUE,
            scanState,
            false
            )
          )
      }
      // Taken before sorting, so FORCE_CONNECT targets the first device discovered, not the sorted
      // head.
      nextConnectTarget = discoveredDevices.peek()
      // Only SCANNING or IDLE may start a connect round; any other state means a connection is
      // already in progress.
      if (scanState !== ScanState.SCANNING && scanState !== ScanState.IDLE) {
        DebugLog.d(DebugLog.colorAmber, "BT Scan complete, but not connecting because we are already connected.")
        return
      }
      // The queue is rebuilt in DeviceComparator order and swapped in, so later polls in
      // advanceConnection follow that order.
      val nearbyDevices = discoveredDevices.toList()
      val newDevices = LinkedBlockingDeque<BluetoothDeviceInfo>()
      nearbyDevices
      .sortedWith(DeviceComparator<BluetoothDeviceInfo>())
      .forEach { newDevices.add(it) }
      discoveredDevices = newDevices
      newDevices.toList().forEach { d ->
        DebugLog.d(Color.DKGRAY, "Check Order ${d.rssi} ${d.deviceType} ${d.displayName()}")
      }
      connectNearby(discoveredDevices.poll())
      return
    }
    notification.setState(WarningType.BT_WARNING)
  }

  /** Called when a scan fails - usually this means that Bluetooth is off or disabled.  */
  fun onScanFailed(throwable: Throwable) {
    // Marks the round idle and stops the scan subscription, then still runs the Wi-Fi scan as a
    // finished round would.
    scanState = ScanState.IDLE
    Logger.log("BLE", "Discovery onScanFailed: $throwable", 1)
    DebugLog.d(DebugLog.colorCoral, "BT Scan Failed! $throwable")
    FirebaseCrashlytics.getInstance().recordException(throwable)
    scanDisposable?.dispose()
    scanWifi()
  }

  /** Called when a new Bluetooth scan result is received.  */
  fun onScanResult(result: ScanResult) {
    val rssi = result.rssi
    val advertisedTxPower = result.scanRecord.txPowerLevel
    // A txPowerLevel of Int.MIN_VALUE is stored as Byte.MAX_VALUE (127) in maxRssi.
    val txPowerL = if (advertisedTxPower == Int.MIN_VALUE) Byte.MAX_VALUE.toInt() else advertisedTxPower
    val scanRecord = result.scanRecord
    val deviceType: DeviceType
    if (scanRecord == null) {
      deviceType = DeviceType.UNKNOWN
    }
    else {
      // Backgrounded iOS devices advertise Apple (0x4C) manufacturer data matching a masked pattern
      val expected = BluetoothUtils.BACKGROUND_IOS_MFGR_DATA
      val mask = BluetoothUtils.BACKGROUND_IOS_MFGR_DATA_MASK
      val manufacturerData = scanRecord.getManufacturerSpecificData(76)
      var iosBackground = false
      // Example: a 4-byte pattern checked against 6 bytes of data gives offset 2, so pattern index
      // 3 is compared with data index 5. Only positions whose mask value is at least 1 must match;
      // the others are ignored.
      if (manufacturerData != null && manufacturerData.size >= expected.size) {
        val offset = manufacturerData.size - expected.size
        iosBackground = true
        for (index in expected.size - 1 downTo 0) {
          if (mask[index] >= 1 && manufacturerData[index + offset] != expected[index]) {
            iosBackground = false
            break
          }
        }
      }
      // Checked in order: background iOS first, then any Apple data counts as IOS, then a negative
      // txPowerLevel counts as ANDROID, and anything else is UNKNOWN.
      deviceType = if (iosBackground) {
        DeviceType.IOS_BACKGROUND
      }
      else if (scanRecord.getManufacturerSpecificData(76) != null) {
        DeviceType.IOS
      }
      else if (scanRecord.txPowerLevel < 0) {
        DeviceType.ANDROID
      }
      else {
        DeviceType.UNKNOWN
      }
    }
    // Only IOS uses the "avg:ios" TX power; background iOS and all other types use "avg:android",
    // and -70 applies when the entry is missing.
    val nminPowerA: Byte = if (deviceType === DeviceType.IOS) {
      CalibrationCache.calibrationByDevice["avg:ios"]?.txPwr ?: (-70).toByte()
    }
    else {
      CalibrationCache.calibrationByDevice["avg:android"]?.txPwr ?: (-70).toByte()
    }

    val rssiResult = rssiCorrection + rssi
    // The same distance formula as advanceConnectionGraceful, but with this phone's
    // rssiCorrection; the rssi field again stores metres.
    val distance = if (rssiResult > 20) 30.0 else Math.pow(10.0, (nminPowerA.toDouble() - rssiResult) / 20.0)
    val deviceInfo = BluetoothDeviceInfo(
      identifier = result.bleDevice,
      deviceType = deviceType,
      interactionType = scanIntervalSec,
      rssi = distance,
      connectionState = 1,
      minRssi = rssi,
      maxRssi = txPowerL,
      offset = nminPowerA,
      calibrationByte = rssiCorrection
      )
    // Duplicates are detected through BluetoothDeviceInfo's equality; a repeated result is not
    // queued again but still updates lastGoodScanMs.
    if (!discoveredDevices.contains(deviceInfo)) {
      discoveredDevices.add(deviceInfo)
      DebugLog.d(
        Color.DKGRAY,
        "Found ${deviceInfo.deviceType.name} device $deviceInfo, at ${
          distance}m, txPower ${deviceInfo.maxRssi}, RSSI ${deviceInfo.minRssi}"
        )
    }
    // Written to prefs on every scan result, not just once per scan.
    lastGoodScanMs = System.currentTimeMillis()
    prefs.edit().putLong("lastGoodScanMs", lastGoodScanMs).apply()
  }

  /**
   * Reacts only to the Bluetooth OFF and ON states; other states, and the ERROR default, are
   * ignored.
   */
  internal inner class BluetoothStateReceiver: BroadcastReceiver() {

    override fun onReceive(
      context: Context,
      intent: Intent
      ) {
      if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        when (state) {
          BluetoothAdapter.STATE_OFF -> {
            notification.setState(WarningType.BT_WARNING)
            DebugLog.d(DebugLog.colorRed, "Bluetooth is now OFF.")
          }
          // When Bluetooth comes back on, non-Arc devices rescan at once and restart the GATT
          // server; Arc devices only clear the warning.
          BluetoothAdapter.STATE_ON  -> {
            notification.setState(WarningType.DEFAULT)
            if (!DeviceUtils.isArcDevice(context)) {
              startScan()
              gattServer.restart()
            }
          }
        }
      }
    }
  }

  /**
   * Any change to location providers re-evaluates the warnings, since scanning relies on location.
   */
  private inner class LocationProvidersReceiver: BroadcastReceiver() {

    override fun onReceive(
      context: Context,
      intent: Intent
      ) {
      val action = intent.action
      if (action != null) {
        if (action.equals("android.location.PROVIDERS_CHANGED", ignoreCase = true)) {
          notification.evaluateWarnings()
        }
      }
    }
  }

  /**
   * The call only starts a scan; its results arrive through wifiRepository.receiver, which is
   * registered for SCAN_RESULTS in onCreate.
   */
  fun scanWifi() {
    if (wifiRepository.wifiManager.startScan()) {
      DebugLog.d(DebugLog.colorBlue, "Starting Wifi scan")
    }
    else {
      DebugLog.d(DebugLog.colorRed, "Wifi scan start did not succeed")
    }
  }

  /** Publishes this device's encrypted alter ego UUID over Nearby.  */
  fun publishMessage() {
    // Builds a 20-byte packet of 16 UUID bytes followed by 4 random bytes, which the
    // messageListener of a receiving device decrypts and reads.
    val uuid = DeviceUtils.getOrCreateVelvaZo(localDatabase, prefs)
    val packet = ByteArray(20)
    protocolHandler.random.nextBytes(packet)
    val buffer = ByteBuffer.wrap(packet).order(ByteOrder.BIG_ENDIAN)
    buffer.putLong(uuid.mostSignificantBits)
    buffer.putLong(uuid.leastSignificantBits)
    val message = protocolHandler.encryptPacket(packet)
    // The published message is kept in nearbyMessage so onDestroy can unpublish the same object.
    nearbyMessage = Message(message)
    Nearby.getMessagesClient(this).publish(nearbyMessage, publishHandle)
    .addOnSuccessListener(PublishStartedHandler(this))
    .addOnFailureListener(PublishFailureHandler(this))
  }

  /**
   * Runs in lifecycleScope, so a pending scan is dropped if the service is destroyed during the
   * delay.
   */
  fun startBtScan(delayMs: Long) {
    // startBtScanBody runs after the delay, but not if the delay job is cancelled.
    lifecycleScope.launch { delay(delayMs); startBtScanBody() }
  }

  /**
   * Attached in the first onStartCommand, not here, because LiveData observation needs the
   * service's lifecycle.
   */
  private val scanningEnabledObserver = BluetoothEnabledObserver(this)
  private val settingsObserver = UltrasoundStateObserver(this)

  /** Scan interval in seconds  */
  private var scanIntervalSec = 0

  /** Start scanning, via Bluetooth or via Nearby.  */
  fun startScan() {
    // throttle and prevent concurrent scans
    if (!(scanState === ScanState.IDLE || getLastScanStartedMs() < System.currentTimeMillis() -
          ScanConstants.SCAN_TIMEOUT_MS)
    ) {
      // The throttle lets a scan start when the state is IDLE, or when the last start is older
      // than SCAN_TIMEOUT_MS, which recovers from a state that was never reset.
      DebugLog.d(DebugLog.colorAmber, "Not scanning because we are already mid-scan or scanned very recently")
      return
    }

    if (!BluetoothAdapter.getDefaultAdapter().isEnabled && !DeviceUtils.isArcDevice(this)) {
      DebugLog.d(DebugLog.colorRed, "User has disabled bluetooth! Can't continue.")
      notification.setState(WarningType.BT_WARNING)
      // Resetting the start time to 0 makes the next round use the default scanIntervalSec and
      // skip the missed-scan warnings.
      setLastScanStartedMs(0L)
      return
    }

    // dont scan, just return
    if (!scanningEnabled) {
      DebugLog.d(DebugLog.colorRed, "User has disabled scanning; skipping")
      return
    }
    Logger.log("BLE", "Start Scan All", 2)
    scanState = ScanState.SCANNING
    // The check timestamp is written before the fetch, so a failed fetch is not retried until
    // ONE_DAY_MS has passed.
    if (System.currentTimeMillis() - calibrationLastChecked > ScanConstants.ONE_DAY_MS) {
      prefs.edit().putLong(
        "com.daldedex.novid.SHAREDPREF_KEY_BT_CALIBRATION_LAST",
        System.currentTimeMillis()
        )
      .apply()
      DebugLog.log("Checking for new BT calibration constants...")
      lifecycleScope.launch { this@BluetoothService.fetchCalibrationData() }
    }
    else {
      DebugLog.log("Not checking for BT constants because we checked " +
          (System.currentTimeMillis() - calibrationLastChecked) / 1000 / 60 +
          " min ago")
    }

    // Start microphone
    if (!audioControl.initialized) {
      audioControl.init(applicationContext)
    }

    // Start GATT Server
    if (!gattServer.serverActive) {
      // The starting flag is reset before start(); a server that reported no event for FULL_DAY_MS
      // is restarted instead.
      gattServer.starting = false
      gattServer.start()
    }
    else {
      if (System.currentTimeMillis() - gattServer.lastEventTime > ScanConstants.FULL_DAY_MS) {
        gattServer.restart()
      }
    }
    // Each round begins with an empty queue and an empty Nearby dedupe set.
    connectedUuids.clear()
    discoveredDevices.clear()
    notification.evaluateWarnings()
    if (getLastScanStartedMs() > 0L) {
      DebugLog.d(Color.DKGRAY, "Last scan was ${(System.currentTimeMillis() -
          getLastScanStartedMs()) / 1000 / 60} min ago")
      if (System.currentTimeMillis() -
             getLastScanStartedMs() > ScanConstants.CONNECT_TIMEOUT_MS) {
        // Only the largest band exceeded is reported: a 4-hour gap records the 3-hour exception.
        val noScanElapsed = System.currentTimeMillis() - getLastScanStartedMs()
        if (noScanElapsed > TimeUnit.HOURS.toMillis(12)) {
          FirebaseCrashlytics.getInstance().recordException(Exceptions.NoScanForOver12HoursException())
          DebugLog.d(DebugLog.colorRed, "Warning: No scan for over 12 hours!")
        }
        else if (noScanElapsed > TimeUnit.HOURS.toMillis(6)) {
          FirebaseCrashlytics.getInstance().recordException(Exceptions.NoScanForOver6HoursException())
          DebugLog.d(DebugLog.colorRed, "Warning: No scan for over 6 hours!")
        }
        else if (noScanElapsed > TimeUnit.HOURS.toMillis(3)) {
          FirebaseCrashlytics.getInstance().recordException(Exceptions.NoScanForOver3HoursException())
          DebugLog.d(DebugLog.colorRed, "Warning: No scan for over 3 hours!")
        }
        else if (noScanElapsed > TimeUnit.HOURS.toMillis(1)) {
          FirebaseCrashlytics.getInstance().recordException(Exceptions.NoScanForOver1HourException())
          DebugLog.d(DebugLog.colorRed, "Warning: No scan for over 1 hour!")
        }
        else if (noScanElapsed > TimeUnit.MINUTES.toMillis(30)) {
          FirebaseCrashlytics.getInstance().recordException(Exceptions.NoScanForOver30MinException())
          DebugLog.d(DebugLog.colorRed, "Warning: No scan for over 30 min!")
        }
      }
    }
    val now = System.currentTimeMillis()
    if (getLastScanStartedMs() > 0L) {
      // Seconds since the previous scan start, stored in each interaction recorded during this
      // round.
      scanIntervalSec = ((now - getLastScanStartedMs()) / 1000).toInt()
    }
    // A missing start time, or a gap above 32767 s or at most 0, falls back to half of
    // SCAN_TIMEOUT_MS plus CONNECT_TIMEOUT_MS, in seconds.
    if (getLastScanStartedMs() == 0L || scanIntervalSec > Short.MAX_VALUE ||
      scanIntervalSec <= 0
    ) {
      scanIntervalSec = (ScanConstants.SCAN_TIMEOUT_MS +
          ScanConstants.CONNECT_TIMEOUT_MS).toInt() / 2 / 1000
    }
    // Stored before the scan starts, since advanceConnection measures the global connect timeout
    // from this value.
    setLastScanStartedMs(now)

    if (!DeviceUtils.isArcDevice(this)) {
      startBtScan(0L)
    }
    else {
      // Arc devices use Nearby; subscriptionListener turns an expired subscription into a BLE
      // scan.
      Nearby.getMessagesClient(this)
      .subscribe(messageListener, subscribeHandle)
      .addOnFailureListener(NearbySubscribeFailureListener(this))
    }
  }

  override fun setLastScanStartedMs(value: Long) {
    prefs.edit().putLong("lastScanStartedMs", value).apply()
  }

  /** Alternates between scanning with all filters and with the reduced filter set. */
  private fun startBtScanBody() {
    // Flips the stored toggle on every scan. The default true means the first scan uses the
    // 3-filter set and the next one the full set.
    val scanFilterToggle = prefsWrapper.prefs.getBoolean("com.daldedex.novid.SCAN_FILTER_TOGGLE", true)
    val useAllFilters = !scanFilterToggle
    prefsWrapper.prefs.edit().putBoolean("com.daldedex.novid.SCAN_FILTER_TOGGLE", useAllFilters).apply()
    scanDisposable = if (useAllFilters) {
      DebugLog.d(
        DebugLog.colorGreen,
        "Attempting BT scan with all 38 filters... " +
          "(Gatt 133's: $gatt133Count, connect failures: $connectFailureCount" +
          ", Gatt server restarts: ${gattServer.restartCount}" +
          "), scan interval $scanIntervalSec sec"
          )
      // the scan ends when the timer fires
      rxBleClient
      .scanBleDevices(
        scanSettings,
        BluetoothUtils.scanFilter1,
        BluetoothUtils.scanFilter2,
        BluetoothUtils.scanFilter3,
        BluetoothUtils.scanFilter4,
        BluetoothUtils.scanFilter5,
        BluetoothUtils.scanFilter6,
        BluetoothUtils.scanFilter7,
        BluetoothUtils.scanFilter8,
        BluetoothUtils.scanFilter9,
        BluetoothUtils.scanFilter10,
        BluetoothUtils.scanFilter11,
        BluetoothUtils.scanFilter12,
        BluetoothUtils.scanFilter13,
        BluetoothUtils.scanFilter14,
        BluetoothUtils.scanFilter15,
        BluetoothUtils.scanFilter16,
        BluetoothUtils.scanFilter17,
        BluetoothUtils.scanFilter18,
        BluetoothUtils.scanFilter19,
        BluetoothUtils.scanFilter20,
        BluetoothUtils.scanFilter21,
        BluetoothUtils.scanFilter22,
        BluetoothUtils.scanFilter23,
        BluetoothUtils.scanFilter24,
        BluetoothUtils.scanFilter25,
        BluetoothUtils.scanFilter26,
        BluetoothUtils.scanFilter27,
        BluetoothUtils.scanFilter28,
        BluetoothUtils.scanFilter29,
        BluetoothUtils.scanFilter30,
        BluetoothUtils.scanFilter31,
        BluetoothUtils.scanFilter32,
        BluetoothUtils.scanFilter33,
        BluetoothUtils.scanFilter34,
        BluetoothUtils.scanFilter35,
        BluetoothUtils.scanFilter36,
        BluetoothUtils.scanFilter37,
        BluetoothUtils.serviceUuidFilter
        )
      .takeUntil(
        Observable
        .timer(ScanConstants.RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
        )
      .doOnComplete { stopScan() }
      .subscribe(
        { data ->
          onScanResult(data)
        }, { err ->
          onScanFailed(err)
        }
        )
    }
    else {
      // The reduced set uses only scanFilter1, scanFilter2 and scanFilter10; its results, errors
      // and timer end go to the same handlers as the full scan.
      DebugLog.d(
        DebugLog.colorGreen,
        "Attempting BT scan with 3 filters... " +
          "(Gatt 133's: $gatt133Count, connect failures: $connectFailureCount" +
          ", Gatt server restarts: ${gattServer.restartCount}" +
          "), scan interval $scanIntervalSec sec"
          )
      // the scan ends when the timer fires
      rxBleClient
      .scanBleDevices(
        scanSettings,
        BluetoothUtils.scanFilter1,
        BluetoothUtils.scanFilter2,
        BluetoothUtils.scanFilter10
        )
      .takeUntil(
        Observable
        .timer(ScanConstants.RETRY_DELAY_MS, TimeUnit.MILLISECONDS)
        )
      .doOnComplete { stopScan() }
      .subscribe(
        { data ->
          onScanResult(data)
        }, { err ->
          onScanFailed(err)
        }
        )
    }
    // Logged when the scan subscription is set up, not when the scan ends.
    DebugLog.log("Timestamp: " + System.currentTimeMillis())
  }
}
