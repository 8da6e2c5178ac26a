/*
 * A lazy singleton that builds each toast with the application context on the main looper, either
 * inline or through mainHandler.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralrivia.tool.application.ToolApplication;

/**
 * Shows short toasts from any thread; the toast itself is always made on the main thread.
 */
public class ToastUtil {
    private static volatile ToastUtil instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    /**
     * An empty message shows nothing.
     */
    public void show(final String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The application context is used so the toast holds no reference to an activity.
        Runnable runnable = () -> Toast.makeText(ToolApplication.mApplication, message, Toast.LENGTH_SHORT).show();
        // On the main thread the toast shows at once. Other threads hand it to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
