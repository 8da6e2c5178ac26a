/*
 * Drops repeated clicks. onClick forwards to onSafeClick only when more than 800 ms have passed
 * since the last forwarded click, timed separately for each listener instance.
 */
package app.view;

import android.view.View;

/**
 * 防抖点击监听器
 * 在规定的时间间隔内，只响应第一次点击事件
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long CLICK_INTERVAL_MS = 800;
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Ignored clicks do not update lastClickTime, and the gap must exceed 800. After a
        // forwarded click at 1000 ms, clicks at 1500 and 1800 are ignored and one at 1801 is
        // forwarded.
        if (currentTime - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentTime;
            onSafeClick(view);
        }
        // 否则，忽略这次点击
    }

    public abstract void onSafeClick(View v);
}
