/*
 * Sets the status bar colour only on the tool's own host activities and leaves every other
 * activity untouched. It is a lazy singleton.
 */
package app.util;

import android.app.Activity;

import com.ralrivia.tool.app.BaseActivity;
import com.ralrivia.tool.app.BaseLandScapeActivity;

/**
 * Gives the tool's own page hosts the tool's dark status bar; the game's activities keep theirs.
 */
public class StatusBarHelper {
    /**
     * This is the same dark value as the progress bar's track.
     */
    private static final int STATUS_BAR_COLOR = 0xFF663726;
    private static volatile StatusBarHelper instance;

    public static StatusBarHelper getInstance() {
        if (instance == null) {
            synchronized (StatusBarHelper.class) {
                if (instance == null) {
                    instance = new StatusBarHelper();
                }
            }
        }
        return instance;
    }

    public void apply(Activity activity) {
        // BaseLandScapeActivity extends BaseActivity, so the first test already matches it.
        if (activity instanceof BaseActivity || activity instanceof BaseLandScapeActivity) {
            activity.getWindow().setStatusBarColor(STATUS_BAR_COLOR);
        }
    }
}
