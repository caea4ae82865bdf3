package com.daldedex.novid.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.daldedex.novid.NovidApplication;
import com.daldedex.novid.local.interaction.InteractionJson;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.analytics.BackendRule;
import app.audio.AudioController;
import app.audio.ScanConstants;
import app.bluetooth.BleGattServer;
import app.bluetooth.WifiRepository;
import app.bluetooth.protocol.BtProtocolHandler;
import app.data.interaction.Interaction;
import app.nearby.ScanController;
import app.nearby.ScanState;
import app.prefs.LocalDatabase;
import app.sync.json.MoshiProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shared setup of the Bluetooth service tests: the backend replacement in-process, the app's
 * singletons of an earlier test dropped, a phone with its permissions granted, Bluetooth and
 * location on.
 */
public final class BtTesting {
    private BtTesting() {
    }

    public static NovidApplication app() {
        return (NovidApplication) RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getEncryptedPrefs();
    }

    /** BackendRule's backend replacement and reset singletons, on a phone ready to scan. */
    public static final class Phone extends BackendRule {
        @Override
        protected void before() {
            super.before();
            shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf((LocationManager) app().getSystemService(LocationManager.class)).setLocationEnabled(true);
        }
    }

    /**
     * Runs the main looper until the condition holds, at most timeoutMs of real time. Its clock
     * moves on with each pause, so the service's delays on the main thread run out.
     */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The 20 plain bytes of an alter ego packet: UUID, tag, frequency byte, flags, padding. */
    public static byte[] plainPacket(UUID ego, int tag, int frequency, int flags) {
        return ByteBuffer.allocate(20).putLong(ego.getMostSignificantBits()).putLong(ego.getLeastSignificantBits())
                .put((byte) tag).put((byte) frequency).put((byte) flags).array();
    }

    /** An Android phone running the app as a scan finds it: its service UUID and TX power advertised. */
    public static ScanResult advertisement(BluetoothDevice peer, int rssi, int txPower) {
        ByteBuffer record = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
        record.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        record.put((byte) 2).put((byte) 0x0a).put((byte) txPower);
        record.put((byte) 17).put((byte) 0x07)
                .putLong(ScanConstants.SERVICE_UUID.getLeastSignificantBits())
                .putLong(ScanConstants.SERVICE_UUID.getMostSignificantBits());
        return new ScanResult(peer, ScanRecord.parseFromBytes(record.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The app's GATT service on a peer, as a client connecting to it sees it: its alter ego packet
     * to read, its ranging results and the two characteristics the client writes.
     */
    public static BluetoothGattService peerService(byte[] encodedEgo, byte[] rangingResults) {
        BluetoothGattService service = new BluetoothGattService(ScanConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[] {ScanConstants.WRITE_UUID, ScanConstants.NOTIFY_UUID, ScanConstants.CONFIG_UUID}) {
            BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            read.setValue(uuid.equals(ScanConstants.CONFIG_UUID) ? rangingResults : encodedEgo);
            service.addCharacteristic(read);
        }
        for (UUID uuid : new UUID[] {ScanConstants.READ_UUID, ScanConstants.DESCRIPTOR_UUID}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /** Lets the peer accept the GATT connections made to it and serve the given service. */
    public static void servePeer(BluetoothDevice peer, BluetoothGattService service) {
        shadowOf(peer).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            new Thread(() -> {
                SystemClock.sleep(100);
                shadowOf(gatt).notifyConnection(peer.getAddress());
            }).start();
        });
    }

    /** The interactions the app has stored, as their JSON. */
    public static List<String> storedInteractions() throws Exception {
        // Room refuses the main thread.
        FutureTask<List<String>> query = new FutureTask<>(() -> {
            List<String> stored = new ArrayList<>();
            for (Interaction interaction : LocalDatabase.getInstance(app()).getInteractionDatabase().interactionDao().getAll()) {
                stored.add(interaction.interactionJson);
            }
            return stored;
        });
        new Thread(query).start();
        return query.get();
    }

    /** The BluetoothGattServer the app's BleGattServer opened. */
    public static BluetoothGattServer openedGattServer() throws Exception {
        Field field = BleGattServer.class.getDeclaredField("gattServer");
        field.setAccessible(true);
        return (BluetoothGattServer) field.get(BleGattServer.instance);
    }

    /** A phone with a built-in microphone, whose recordings are the given samples. */
    public static void microphone(ShadowAudioRecord.AudioRecordSource recording) {
        AudioManager audioManager = app().getSystemService(AudioManager.class);
        AudioDeviceInfo mic = AudioDeviceInfoBuilder.newBuilder().build();
        // The builder maps types through the table of outputs, which has no microphone.
        Object port = ReflectionHelpers.getField(mic, "mPort");
        ReflectionHelpers.setField(port, "mType", AudioSystem.DEVICE_IN_BUILTIN_MIC);
        ReflectionHelpers.setField(port, "mSamplingRates", new int[] {44100});
        shadowOf(audioManager).addInputDevice(mic, false);
        ShadowAudioRecord.setSourceProvider(record -> recording);
    }

    /**
     * Robolectric's AudioTrack takes no 16-bit writes, so a static track never gets the data that
     * makes it playable; this marks it loaded, as the write does on a phone.
     */
    public static void loadStaticTrack(AudioTrack track) {
        ReflectionHelpers.setField(track, "mState", AudioTrack.STATE_INITIALIZED);
    }

    /**
     * Starts BluetoothService with an Android peer in range that serves the app's GATT service:
     * its alter ego with the given frequency and flag bytes, and its step-3 results. Returns the
     * interaction the scan round saved.
     */
    public static InteractionJson scanRound(BluetoothDevice peer, UUID peerEgo, int frequency, int flags, byte[] peerResults) throws Exception {
        BtProtocolHandler codec = new BtProtocolHandler(null);
        servePeer(peer, peerService(codec.encryptPacket(plainPacket(peerEgo, -59, frequency, flags)), peerResults));
        return scanRound(peer, peerEgo);
    }

    /** Starts BluetoothService with the peer in range, served as the test set it up. */
    public static InteractionJson scanRound(BluetoothDevice peer, UUID peerEgo) throws Exception {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(advertisement(peer, -65, -59));
        // This round scans with all filters, which include the app's service UUID.
        prefs().edit().putBoolean("com.daldedex.novid.SCAN_FILTER_TOGGLE", false).commit();

        startService(new Intent());
        loadStaticTrack(AudioController.getInstance().speakerTrack);
        ScanController scans = ScanController.Companion.getInstance(app());
        waitFor(() -> !scanner.getActiveScans().isEmpty(), 10_000);
        assertEquals(ScanState.SCANNING, scans.getScanStateFlow().getValue());

        waitFor(() -> storedInteractions().size() == 1, 45_000);
        InteractionJson saved = MoshiProvider.INSTANCE.getMoshi().adapter(InteractionJson.class).fromJson(storedInteractions().get(0));
        assertEquals(peerEgo.toString(), saved.getDetId());
        waitFor(() -> scans.getScanStateFlow().getValue() == ScanState.IDLE, 10_000);
        return saved;
    }

    /**
     * A Wi-Fi scan's results: the phone is connected to the first access point and sees the
     * others. The broadcast carries EXTRA_RESULTS_UPDATED as Android's does; the one
     * Robolectric's WifiManager.startScan sends has no extras.
     */
    public static void wifiScanResults(String... bssidSsidLevel) {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        List<android.net.wifi.ScanResult> results = new ArrayList<>();
        for (int i = 0; i < bssidSsidLevel.length; i += 3) {
            android.net.wifi.ScanResult result = new android.net.wifi.ScanResult();
            result.BSSID = bssidSsidLevel[i];
            result.SSID = bssidSsidLevel[i + 1];
            result.level = Integer.parseInt(bssidSsidLevel[i + 2]);
            result.frequency = 2412;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID(bssidSsidLevel[0]);
        shadowOf(connection).setSSID(bssidSsidLevel[1]);
        shadowOf(connection).setRssi(Integer.parseInt(bssidSsidLevel[2]));
        shadowOf(wifi).setConnectionInfo(connection);
        app().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
    }

    /** Starts BluetoothService as the app does, with the given start intent's extras. */
    public static ServiceController<BluetoothService> startService(Intent intent) {
        ServiceController<BluetoothService> controller =
                Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
