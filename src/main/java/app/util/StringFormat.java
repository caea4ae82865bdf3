package app.util;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Small helpers shared by the report popups: a positioned toast of a string resource and a
 * one-entry analytics bundle.
 */
public final class StringFormat {

    private StringFormat() {
    }

    /**
     * Shows the string resource as a toast of the given duration, placed with setGravity.
     */
    public static void showToast(Context context, int resId, int duration, int gravity, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context.getApplicationContext(), context.getString(resId), duration);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    /**
     * A bundle holding the one string entry, as logged with analytics events.
     */
    public static Bundle stringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
