/*
 * Writes event names to the debug log, prefixed with the package name. Before init runs the prefix
 * is empty, so each message starts with a space.
 */
package app.util;

import android.content.Context;
import android.util.Log;

/**
 * Records named user events to the debug log.
 */
public class EventLogger {
    private static final String TAG = "EventLogger";
    private static String packageName = "";

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void log(String event) {
        Log.d(TAG, packageName + " " + event);
    }
}
