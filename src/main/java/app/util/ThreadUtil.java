/*
 * Handler wrappers that do nothing when given a null handler. runOnHandler and runOnMain run the
 * code inline when the caller is already on the target looper, so main-thread callers are not
 * delayed by a post.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler helpers. A null handler makes every call a no-op.
 */
public class ThreadUtil {
    /**
     * Bound to the main looper when the class loads, so it can be used from any thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when already on the handler's thread, otherwise posts.
     */
    public static void runOnHandler(Handler handler, Runnable runnable) {
        if (handler == null) {
            return;
        }
        // Comparing loopers tells whether the caller is on the handler's thread. A thread without
        // a looper gets null here and so always posts.
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnMain(Runnable runnable) {
        runOnHandler(MAIN, runnable);
    }

    public static void post(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public static void postDelayed(Handler handler, Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static void postDelayed(Handler handler, Runnable runnable) {
        // A zero delay still queues the runnable, unlike runOnHandler.
        postDelayed(handler, runnable, 0);
    }

    public static void removeCallbacks(Handler handler, Runnable runnable) {
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Drops every callback and message still queued on the handler.
     */
    public static void removeAll(Handler handler) {
        if (handler != null) {
            // A null token matches every callback and message.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
