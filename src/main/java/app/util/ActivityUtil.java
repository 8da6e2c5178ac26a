/*
 * Tells whether an activity can still be used, treating null as not alive.
 */
package app.util;

import android.app.Activity;

public class ActivityUtil {

    /**
     * False once the activity is finishing or destroyed.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
