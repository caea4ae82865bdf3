/*
 * Byte and hex conversion helpers, preference shortcuts, device checks, and the daily random UUID
 * stored under the velvaZo key. getOrCreateVelvaZo reads the stored UUID and its timestamp. When
 * either is missing or invalid, or the timestamp is from another calendar day, it calls
 * createVelvaZo. createVelvaZo writes a new UUID and timestamp and starts a background save and
 * upload. The two methods share the preference keys velvaZo and velvaZoDateTime.
 * getOrCreateVelvaZo is synchronized on the class, and apply() updates the in-memory preferences
 * at once, so a second caller sees the UUID the first one wrote.
 */
package app.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.TypedValue;

import app.prefs.LocalDatabase;
import app.prefs.SaveAndUploadVelvaZoAction;
import app.velvazo.store.VelvaZo;

import com.daldedex.novid.NovidApplication;
import com.daldedex.novid.local.velvazo.VelvaZoJson;

import java.util.UUID;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DeviceUtils {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    public static Boolean cachedBoolean = null;

    /**
     * Each byte becomes two uppercase hex characters, high nibble first; for example {0x0A, -1}
     * gives "0AFF", and an empty array gives an empty string.
     */
    public static String toHex(final byte[] bytes) {
        final char[] array = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF stops negative bytes from sign-extending; without it, -1 >>> 4
            // would index far past the 16-entry table.
            final int n = bytes[i] & 0xFF;
            array[i * 2] = DeviceUtils.HEX_DIGITS[n >>> 4];
            array[i * 2 + 1] = DeviceUtils.HEX_DIGITS[n & 0xF];
        }
        return new String(array);
    }

    /**
     * Reads the first four bytes as a big-endian int and needs at least four elements; for example
     * {0, 0, 1, 2} gives 258, and intToBytes reverses this.
     */
    public static int bytesToInt(final byte[] array) {
        return ((array[0] & 0xFF) << 24 | (array[1] & 0xFF) << 16 | (array[2] & 0xFF) << 8 | (array[3] & 0xFF));
    }

    /**
     * Reads the first two bytes as a big-endian short; for example {1, 0} gives 256, and {-1, -1}
     * gives -1 after the narrowing cast.
     */
    public static short bytesToShort(final byte[] array) {
        return (short)(((short)array[0] & 0xFF) << 8 | ((short)array[1] & 0xFF));
    }

    /**
     * Returns null for any unparseable value, including the "NONE" placeholder used by
     * getOrCreateVelvaZo.
     */
    public static OffsetDateTime parseDateTime(final String value) {
        OffsetDateTime parse = null;
        try {
            parse = OffsetDateTime.parse(value);
        }
        catch (Exception ex) {
            if (!value.equals("NONE")) {
                ex.toString();
            }
            parse = null;
        }
        return parse;
    }

    /**
     * Scales n with unit code 1 using the context's display metrics and returns the result as a
     * float.
     */
    public static float dpToPx(final int n, final Context context) {
        return TypedValue.applyDimension(1, (float)n, context.getResources().getDisplayMetrics());
    }

    /**
     * Returns the new UUID at once; the database save and upload run later on the IO dispatcher in
     * GlobalScope, so they are not tied to the caller's lifetime.
     */
    public static UUID createVelvaZo(final LocalDatabase localDatabase, final SharedPreferences sharedPreferences) {
        final UUID randomUUID = UUID.randomUUID();
        final String velvaZoString = randomUUID.toString();
        final String nowIsoString = nowIsoString();
        // The stored timestamp is what getOrCreateVelvaZo compares against to decide on rotation.
        // The two keys are written by separate apply() calls.
        sharedPreferences.edit().putString("velvaZo", velvaZoString).apply();
        sharedPreferences.edit().putString("velvaZoDateTime", nowIsoString).apply();
        final String userId = sharedPreferences.getString("userId", "");
        final String pass = sharedPreferences.getString("password", "");
        // The JSON payload holds the creation timestamp and the UUID text; the record built next
        // gets a second timestamp taken just after the first.
        final VelvaZoJson json = new VelvaZoJson(nowIsoString, velvaZoString);
        final String now = nowIsoString();
        final VelvaZo velvaZo = new VelvaZo(0L, now, json.toJson(), false, null);
        Intrinsics.stringPlus("Saving alter ego ", velvaZoString);
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, (scope, continuation) -> new SaveAndUploadVelvaZoAction(localDatabase, velvaZo, userId, pass).invoke(continuation));
        return randomUUID;
    }

    /**
     * defaultValue is unboxed, so it must not be null.
     */
    public static Boolean getBooleanPref(final SharedPreferences sharedPreferences, final String key, final Boolean defaultValue) {
        return sharedPreferences.getBoolean(key, (boolean)defaultValue);
    }

    /**
     * Requires the application context to be a NovidApplication; any other application class makes
     * the cast throw ClassCastException.
     */
    public static SharedPreferences getPrefs(final Context context) {
        return ((NovidApplication)context.getApplicationContext()).getEncryptedPrefs();
    }

    public static synchronized UUID getOrCreateVelvaZo(final LocalDatabase localDatabase, final SharedPreferences sharedPreferences) {
        final String none = "NONE";
        String velvaZoString = sharedPreferences.getString("velvaZo", none);
        try {
            // Validation only: a stored value that fails UUID parsing is treated as absent, which
            // forces a new UUID below.
            UUID.fromString(velvaZoString);
        }
        catch (Exception ex) {
            velvaZoString = none;
        }
        final OffsetDateTime dateTime = parseDateTime(sharedPreferences.getString("velvaZoDateTime", none));
        final OffsetDateTime now = OffsetDateTime.now();
        UUID uuid;
        // Rotation compares year and day of year, not elapsed hours. A UUID stored on day 45 and
        // checked on day 46 is replaced even one minute later. A UUID stored and checked on day 45
        // of different years is replaced too.
        if (none.equals(velvaZoString) || dateTime == null || dateTime.getYear() != now.getYear() || dateTime.getDayOfYear() != now.getDayOfYear()) {
            uuid = createVelvaZo(localDatabase, sharedPreferences);
            // In both branches the UUID in use is set as the Crashlytics custom key alt, so crash
            // reports carry the current value.
            FirebaseCrashlytics.getInstance().setCustomKey("alt", uuid.toString());
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("alt", velvaZoString);
            uuid = UUID.fromString(velvaZoString);
        }
        return uuid;
    }

    /**
     * True when the package manager reports the named system feature, or when Build.DEVICE ends in
     * _cheets or starts with cheets_ with at least one more character.
     */
    public static boolean isArcDevice(final Context context) {
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management") || (Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+"));
    }

    public static boolean isIgnoringBatteryOptimizations(final Context context) {
        final PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * A null cache is set to true on first call; after that, the method returns whatever value the
     * public field holds.
     */
    public static boolean getCachedFlag() {
        if (DeviceUtils.cachedBoolean == null) {
            DeviceUtils.cachedBoolean = true;
        }
        return (boolean)DeviceUtils.cachedBoolean;
    }

    /**
     * Uses ISO_OFFSET_DATE_TIME, which OffsetDateTime.parse reads back, so the values stored here
     * round-trip through parseDateTime.
     */
    public static String nowIsoString() {
        return OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    public static void putBooleanPref(final SharedPreferences sharedPreferences, final String key, final Boolean value) {
        sharedPreferences.edit().putBoolean(key, (boolean)value).apply();
    }

    public static void putStringPref(final SharedPreferences sharedPreferences, final String key, final String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    // Mixes the halves of the given UUID into a derived UUID.
    public static String uuidToShortString(final UUID uuid) {
        final long mostSignificantBits = uuid.getMostSignificantBits();
        final long leastSignificantBits = uuid.getLeastSignificantBits();
        return new UUID((mostSignificantBits >> 32) * 1894967363L + (leastSignificantBits & 0xFFFFFFFFL),
                (leastSignificantBits >> 32) * 1628905181L + (mostSignificantBits & 0xFFFFFFFFL)).toString();
    }

    /**
     * Writes n big-endian with the most significant byte first; for example 258 gives {0, 0, 1,
     * 2}.
     */
    public static byte[] intToBytes(final int n) {
        return new byte[] { (byte)(n >> 24), (byte)(n >> 16), (byte)(n >> 8), (byte)n };
    }
}
