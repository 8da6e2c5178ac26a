/*
 * Keeps the button's position both in memory and in preferences; the constructor loads the saved
 * place once, and moveTo updates both copies.
 */
package app.floating;

import android.content.SharedPreferences;

import com.ralrivia.tool.application.ToolApplication;

/**
 * Where the floating button sits on screen. The place is kept in the preferences, so every
 * activity and later starts show the button where it was left.
 */
public class FloatManager {
    private static final String KEY_X = "FLOAT_X";
    private static final String KEY_Y = "FLOAT_Y";
    private static volatile FloatManager instance;
    private int windowX;
    private int windowY;

    private FloatManager() {
        SharedPreferences preferences = ToolApplication.getIns().getPreferences();
        windowX = preferences.getInt(KEY_X, 0);
        // Starts a quarter of the way down the screen.
        windowY = preferences.getInt(KEY_Y, ToolApplication.getIns().getResources().getDisplayMetrics().heightPixels / 4);
    }

    /**
     * Double-checked locking means the saved place is read from preferences only once per process,
     * on the first call.
     */
    public static FloatManager getInstance() {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager();
                }
            }
        }
        return instance;
    }

    public void moveTo(int x, int y) {
        windowX = x;
        windowY = y;
        // apply writes in the background; the fields already hold the new place, so readers see it
        // at once.
        ToolApplication.getIns().getPreferences().edit().putInt(KEY_X, x).putInt(KEY_Y, y).apply();
    }

    public int getWindowX() {
        return windowX;
    }

    public int getWindowY() {
        return windowY;
    }
}
