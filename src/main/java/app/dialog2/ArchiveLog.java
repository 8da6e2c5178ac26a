/*
 * Both methods log under the single tag ArchiveLog; log puts its own tag before the values, so
 * log("up", 3, null) prints "up [3, null]".
 */
package app.dialog2;

import android.util.Log;

import java.util.Arrays;

/**
 * Debug log of the archive flows.
 */
public class ArchiveLog {
    private static final String TAG = "ArchiveLog";

    public static void log(String tag, Object... values) {
        Log.d(TAG, tag + " " + Arrays.toString(values));
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
