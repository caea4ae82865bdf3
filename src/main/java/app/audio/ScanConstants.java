/*
 * Holds shared timing values, UUIDs, frequency tables and hopping tables, all set once in the
 * static initializer when the class loads. Most durations are milliseconds from TimeUnit
 * conversions. LOCK_SECONDS is in seconds, and MAX_DURATION is a Duration object. Some values are
 * derived from ones set earlier in the block, such as CHANNEL_NUMBERS from the frequency array and
 * MAX_SCAN_WINDOW from HOPPING_PATTERNS, so the order of assignments inside the block matters.
 */
package app.audio;

import android.os.ParcelUuid;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;

public class ScanConstants {
    /** Days from registration before the rating prompt may show. */
    public static final int RATING_MIN_DAYS = 7;
    public static final long CACHE_PERIOD_MS;
    public static final long CHECK_DELAY_MS;
    public static final int[] CHANNEL_NUMBERS;
    public static final short[] CHANNEL_FREQUENCIES;
    public static final UUID CONFIG_UUID;
    public static final long CONNECT_TIMEOUT_MS;
    public static final long ONE_DAY_MS;
    public static final long FULL_DAY_MS;
    public static final UUID DESCRIPTOR_UUID;
    public static final short[] EXTENDED_FREQUENCIES;
    public static final Duration MAX_DURATION;
    public static final long IDLE_TIMEOUT_MS;
    public static final int MAX_SCAN_WINDOW;
    public static final long LOCK_SECONDS;
    public static final long MIN_INTERVAL_MS;
    public static final UUID NOTIFY_UUID;
    public static final ParcelUuid SERVICE_PARCEL_UUID;
    public static final long RESPONSE_TIMEOUT_MS;
    public static final UUID READ_UUID;
    public static final long ONE_SECOND_MS;
    public static final long PING_INTERVAL_MS;
    public static final int SCAN_WINDOW_END;
    public static final UUID SERVICE_UUID;
    public static final long SCAN_TIMEOUT_MS;
    public static final long SHORT_TIMEOUT_MS;
    public static final long STATUS_DELAY_MS;
    public static final UUID WRITE_UUID;
    public static final int[] ADVERTISING_CHANNELS;
    public static final int[][] HOPPING_PATTERNS;
    public static final long RETRY_DELAY_MS;
    public static final Long RETRY_LIMIT;
    public static final long SYNC_PERIOD_MS;

    static {
        TimeUnit tuMinutes = TimeUnit.MINUTES;
        // Six minutes converts to 360,000 ms. The same conversion gives CONNECT_TIMEOUT_MS
        // 420,000, SHORT_TIMEOUT_MS 120,000 and IDLE_TIMEOUT_MS 300,000.
        SCAN_TIMEOUT_MS = tuMinutes.toMillis(6L);
        CONNECT_TIMEOUT_MS = tuMinutes.toMillis(7L);
        TimeUnit tuSeconds = TimeUnit.SECONDS;
        RETRY_DELAY_MS = tuSeconds.toMillis(12L);
        SHORT_TIMEOUT_MS = tuMinutes.toMillis(2L);
        IDLE_TIMEOUT_MS = tuMinutes.toMillis(5L);
        STATUS_DELAY_MS = tuSeconds.toMillis(15L);
        RESPONSE_TIMEOUT_MS = tuSeconds.toMillis(10L);
        PING_INTERVAL_MS = tuSeconds.toMillis(4L);
        MIN_INTERVAL_MS = tuSeconds.toMillis(2L);
        // FULL_DAY_MS here and ONE_DAY_MS below are both 86,400,000 ms, one reached from hours and
        // one from days. SYNC_PERIOD_MS and CACHE_PERIOD_MS later get the same value.
        FULL_DAY_MS = TimeUnit.HOURS.toMillis(24L);
        CHECK_DELAY_MS = tuSeconds.toMillis(5L);
        // Unlike its neighbours this is a seconds count: three minutes gives 180.
        LOCK_SECONDS = tuMinutes.toSeconds(3L);
        TimeUnit tuDays = TimeUnit.DAYS;
        ONE_DAY_MS = tuDays.toMillis(1L);
        UUID serviceUuid = UUID.fromString("abb86882-f237-4dd0-bb0e-7808b6185236");
        SERVICE_UUID = serviceUuid;
        // Wraps the same UUID instance as SERVICE_UUID, so the two always name one identifier.
        SERVICE_PARCEL_UUID = new ParcelUuid(serviceUuid);
        NOTIFY_UUID = UUID.fromString("477f2364-ba42-4211-85d9-6f23bc9bc313");
        WRITE_UUID = UUID.fromString("05684940-5fa9-4388-a330-763d71219592");
        READ_UUID = UUID.fromString("e8a78d8b-f194-43fa-b0b9-de6992f71e57");
        CONFIG_UUID = UUID.fromString("0be9e3a4-96aa-458d-a937-8136865b2d84");
        DESCRIPTOR_UUID = UUID.fromString("0250ff56-2fa5-4d17-bf13-534020035b58");
        ONE_SECOND_MS = tuSeconds.toMillis(1L);

        short[] frequencies = {18600, 18900, 19200};
        // The field and the local variable are one array object. The division below gives 62, 63
        // and 64 with no remainder, since each frequency is a multiple of 300.
        CHANNEL_FREQUENCIES = frequencies;
        // Each frequency divided by 300, in the same order
        CHANNEL_NUMBERS = new int[]{frequencies[0] / 300, frequencies[1] / 300, frequencies[2] / 300};
        ADVERTISING_CHANNELS = new int[]{8, 9, 22, 23, 4, 3};

        // Ten rows, and the first holds 60 entries, each 0, 1 or 2. Only row 0's length feeds the
        // scan window sum below.
        HOPPING_PATTERNS = new int[][]{
                {1, 0, 2, 2, 2, 1, 2, 1, 2, 1, 1, 0, 2, 2, 1, 0, 0, 0, 1, 0, 2, 2, 2, 1, 1, 0, 0, 2, 2, 0, 1, 1, 0, 1, 1, 0, 0, 0, 1, 2, 1, 2, 0, 1, 2, 1, 1, 2, 2, 0, 0, 1, 2, 2, 0, 1, 2, 1, 0, 2},
                {0, 0, 1, 2, 2, 2, 1, 0, 2, 1, 0, 1, 1, 1, 2, 1, 2, 2, 1, 0, 0, 1, 0, 0, 2, 0, 1, 0, 2, 1, 0, 2, 2, 2, 1, 1, 1, 0, 1, 0, 2, 1, 2, 0, 0, 1, 2, 2, 0, 0, 0, 1, 2, 1, 2, 1, 1, 0, 2, 0},
                {1, 2, 0, 1, 1, 0, 0, 0, 2, 1, 2, 2, 1, 0, 2, 2, 1, 0, 1, 0, 1, 0, 2, 2, 0, 2, 1, 1, 1, 2, 0, 0, 2, 0, 1, 0, 0, 2, 1, 0, 0, 1, 2, 1, 1, 1, 0, 2, 1, 2, 2, 0, 0, 2, 0, 0, 1, 1, 2, 0},
                {1, 0, 0, 2, 0, 1, 0, 2, 0, 1, 1, 2, 0, 2, 2, 1, 2, 0, 0, 2, 0, 2, 2, 1, 0, 0, 1, 0, 1, 1, 1, 0, 2, 2, 2, 2, 0, 2, 2, 1, 0, 0, 1, 1, 2, 0, 2, 2, 0, 0, 1, 1, 2, 1, 2, 0, 2, 0, 0, 1},
                {0, 2, 2, 1, 0, 2, 2, 0, 0, 1, 2, 1, 0, 0, 1, 1, 2, 1, 0, 0, 2, 1, 2, 2, 1, 2, 1, 1, 1, 0, 2, 2, 0, 2, 0, 0, 1, 2, 1, 1, 1, 0, 0, 2, 1, 1, 0, 1, 2, 0, 2, 2, 2, 2, 1, 0, 1, 0, 1, 0},
                {1, 2, 0, 1, 0, 2, 2, 1, 1, 2, 2, 2, 0, 0, 1, 2, 0, 1, 1, 1, 0, 1, 0, 2, 0, 2, 2, 1, 0, 0, 0, 2, 2, 1, 1, 0, 1, 0, 1, 2, 0, 1, 2, 0, 2, 1, 0, 2, 2, 2, 0, 2, 1, 1, 2, 1, 0, 1, 0, 1},
                {2, 2, 0, 0, 1, 2, 2, 1, 2, 0, 0, 1, 1, 1, 2, 1, 1, 2, 0, 2, 0, 2, 0, 0, 1, 1, 1, 1, 0, 2, 0, 2, 2, 1, 0, 1, 0, 2, 0, 0, 2, 1, 1, 0, 2, 1, 2, 1, 1, 2, 0, 1, 1, 0, 2, 0, 2, 1, 1, 2},
                {1, 1, 1, 1, 1, 2, 0, 0, 2, 1, 0, 1, 2, 0, 2, 0, 1, 2, 2, 1, 2, 1, 2, 0, 0, 1, 0, 2, 2, 0, 0, 1, 2, 2, 0, 0, 1, 1, 1, 1, 2, 2, 0, 2, 0, 2, 0, 1, 2, 0, 0, 2, 1, 0, 2, 2, 1, 0, 1, 1},
                {2, 2, 0, 1, 2, 0, 0, 2, 1, 0, 1, 0, 2, 0, 1, 2, 1, 0, 2, 1, 1, 1, 0, 0, 2, 2, 2, 0, 2, 0, 1, 2, 0, 1, 0, 2, 2, 0, 1, 1, 1, 2, 1, 1, 2, 0, 0, 0, 1, 2, 2, 0, 1, 2, 0, 0, 2, 2, 1, 1},
                {0, 1, 1, 2, 2, 1, 0, 2, 1, 0, 0, 2, 1, 1, 0, 2, 2, 1, 1, 0, 1, 2, 1, 2, 0, 0, 1, 0, 2, 0, 0, 2, 1, 1, 1, 1, 0, 2, 0, 2, 2, 1, 2, 0, 2, 2, 0, 1, 1, 1, 1, 2, 0, 0, 1, 0, 0, 2, 1, 2}
        };

        // 21 values in ascending order, none equal to any of the three CHANNEL_FREQUENCIES.
        EXTENDED_FREQUENCIES = new short[]{18520, 18560, 18640, 18680, 18740, 18760, 18820, 18860, 18940, 18980, 19040, 19060, 19120, 19160, 19240, 19280, 19340, 19360, 19420, 19460, 19480};

        // Math.max of these two constants always yields 1500.
        int safety = Math.max(500, 1500);
        // Worked through: 60 * 1000 / 300 is 200 by integer division. Adding 1500 + 200 + 100
        // gives 2000, so SCAN_WINDOW_END is 2300. A row length that is not a multiple of 3
        // truncates; for example, 61 gives 203.
        int win = ((HOPPING_PATTERNS[0].length * 1000) / 300) + safety + 200 + 100;
        MAX_SCAN_WINDOW = win;
        SCAN_WINDOW_END = win + 300;
        // Kept as a threeten Duration of 15 minutes rather than a millisecond long.
        MAX_DURATION = Duration.ofMinutes(15);
        // A boxed Long, unlike the primitive longs around it, filled with 3 by autoboxing.
        RETRY_LIMIT = 3L;
        SYNC_PERIOD_MS = tuDays.toMillis(1L);
        CACHE_PERIOD_MS = tuDays.toMillis(1L);
    }
}
