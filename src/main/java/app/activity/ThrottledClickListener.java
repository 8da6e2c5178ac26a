/*
 * Click listener base that passes a click on to onThrottledClick only when at least 1000 ms have
 * passed since the last click it passed on.
 */
package app.activity;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    /**
     * Static, so the window is shared by every instance: a click on one throttled view blocks
     * clicks on any other throttled view for that second.
     */
    private static long lastClickTime = 0;
    private static final int INTERVAL_MS = 1000;

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();

        if ((currentTimeMillis - lastClickTime) >= INTERVAL_MS) {
            lastClickTime = currentTimeMillis;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
