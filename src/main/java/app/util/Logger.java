/*
 * Both methods split their varargs the same way, with values[0] as the tag and the rest as the
 * message.
 */
package app.util;

import android.util.Log;

import java.util.Arrays;

/**
 * Debug logging: the first value is the tag, the rest are joined into the message.
 */
public class Logger {

    private static String tag(Object... values) {
        return values.length == 0 ? "Logger" : String.valueOf(values[0]);
    }

    private static String message(Object... values) {
        // Example: e("Net", 404, "x") logs tag "Net" with message "[404, x]". A single value gives
        // an empty message, and no values gives tag "Logger".
        return values.length <= 1 ? "" : Arrays.toString(Arrays.copyOfRange(values, 1, values.length));
    }

    public static void e(Object... values) {
        Log.e(tag(values), message(values));
    }

    public static void debug(Object... values) {
        Log.d(tag(values), message(values));
    }
}
