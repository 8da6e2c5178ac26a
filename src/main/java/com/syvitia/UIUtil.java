/*
 * Offers one helper that puts an activity's window into immersive full screen.
 */
package com.syvitia;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window helpers for the launch screen.
 */
public class UIUtil {

    /**
     * Shows the activity full screen: no title, no status bar, and the navigation bar hidden until
     * swiped in. Must run before any content is added.
     */
    public static void fullShow(Activity activity) {
        Window window = activity.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // IMMERSIVE_STICKY shows bars that are swiped in only briefly, then hides them again
        // without the app resetting these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
