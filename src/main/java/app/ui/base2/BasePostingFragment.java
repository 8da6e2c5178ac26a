/*
 * Adds main-thread helpers on top of BaseFragment's uiHandler, with fixed 250 ms and 500 ms
 * delays, plus two empty visibility and activity hooks for subclasses.
 */
package app.ui.base2;

import android.os.Looper;
import android.view.View;

import app.util.ThreadUtil;

public abstract class BasePostingFragment<V extends View>
        extends BaseFragment<V> {

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void onActiveChanged(boolean isActive) {
    }

    public void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main looper and otherwise posts to uiHandler, so the
        // runnable always runs on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ThreadUtil.post(uiHandler, runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        ThreadUtil.postDelayed(uiHandler, runnable, delay);
    }

    public void postShort(Runnable runnable) {
        ThreadUtil.postDelayed(uiHandler, runnable, 250L);
    }

    public void postMedium(Runnable runnable) {
        ThreadUtil.postDelayed(uiHandler, runnable, 500L);
    }
}
