/*
 * Keeps one FloatingWindow per activity, keyed by the activity's toString, and forwards activity
 * lifecycle callbacks to it. A resume creates the window on first need while the config's
 * sdkSwitch is on. With the switch off, the same resume runs the pause and destroy paths instead,
 * so an existing window is hidden and its entry dropped.
 */
package app.floating;

import android.app.Activity;

import java.util.HashMap;

import app.config2.ConfigManager;

public class FloatingManager {
    private HashMap<String, FloatingWindow> floatingWindows = new HashMap<>();
    private static volatile FloatingManager instance = null;

    private FloatingManager() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first read see a fully
     * built instance.
     */
    public static FloatingManager getInstance() {
        if (instance == null) {
            synchronized (FloatingManager.class) {
                if (instance == null) {
                    instance = new FloatingManager();
                }
            }
        }
        return instance;
    }

    public void onActivityDestroyed(Activity activity) {
        // Remove rather than get, so a later resume with the same key builds a new window.
        FloatingWindow floatingWindow = floatingWindows.remove(activity.toString());
        if (floatingWindow != null) {
            floatingWindow.onActivityDestroyed(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        FloatingWindow floatingWindow = floatingWindows.get(activity.toString());
        if (floatingWindow != null) {
            floatingWindow.onActivityPaused(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        if (ConfigManager.getInstance().getConfig().sdkSwitch) {
            FloatingWindow floatingWindow = floatingWindows.get(activity.toString());
            if (floatingWindow == null) {
                floatingWindow = new FloatingWindow();
                floatingWindows.put(activity.toString(), floatingWindow);
            }
            floatingWindow.onActivityResumed(activity);
        }else {
            onActivityPaused(activity);
            onActivityDestroyed(activity);
        }
    }
}
