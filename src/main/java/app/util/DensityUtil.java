/*
 * Converts dp to pixels and reports the screen width. It reads the application's display metrics
 * on every call rather than caching them. It is a lazy singleton that uses double-checked locking
 * on the volatile instance.
 */
package app.util;

import android.util.DisplayMetrics;

import com.ralrivia.tool.application.ToolApplication;

/**
 * dp to pixel conversion with the application's display metrics.
 */
public class DensityUtil {
    private static volatile DensityUtil instance;

    public static DensityUtil getInstance() {
        if (instance == null) {
            synchronized (DensityUtil.class) {
                if (instance == null) {
                    instance = new DensityUtil();
                }
            }
        }
        return instance;
    }

    private DisplayMetrics metrics() {
        return ToolApplication.mApplication.getResources().getDisplayMetrics();
    }

    /**
     * Rounded to the nearest pixel.
     */
    public int dp(float dp) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which truncates to 28. Adding
        // 0.5 rounds positive values half up.
        return (int) (dp * metrics().density + 0.5f);
    }

    public int dp2px(float dp) {
        return dp(dp);
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }
}
