package common.util.logging;

import android.util.Log;

/**
 * Writes a line to the Android log under tag. Callers pass 1 for errors, 2 for notable events and
 * 4 for detail.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message, int level) {
        int priority;
        if (level <= 1) {
            priority = Log.ERROR;
        } else if (level == 2) {
            priority = Log.INFO;
        } else {
            priority = Log.DEBUG;
        }
        Log.println(priority, tag, message);
    }
}
