/*
 * Application base that records which Application object serves as the app context, caches the
 * package version at start-up, and offers helpers for request headers, the audio permission check
 * and main-thread work. attachBaseContext runs before onCreate, so mBaseApplication is already set
 * when onCreate registers the activity lifecycle callbacks on it. mHandler is bound to the looper
 * of the thread that constructs the application, and both runOnMainThread and runDelayed post to
 * it.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.activity.ActivityStack;
import app.net.callback.RequestHeaders;
import app.util.CryptoUtils;

import com.ralrivia.tool.application.ToolApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BaseApplication extends Application {
    public Handler mHandler = new Handler();
    public Application mBaseApplication;
    public int versionCode;
    public String versionName;

    /**
     * The JSON event text from RequestHeaders is encrypted and sent as X-Client-Event together
     * with encode=true. If encryption throws, the plain text is sent instead and the encode entry
     * is left out, so that entry is present only when the header value is encrypted.
     */
    public Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        String eventText = RequestHeaders.buildEventJson(mBaseApplication);
        try {
            String encryptEventText = CryptoUtils.encrypt(eventText);
            headers.put("X-Client-Event", encryptEventText);
            headers.put("encode", "true");
        } catch (Exception e) {
            headers.put("X-Client-Event", eventText);
            e.printStackTrace();
        }
        return headers;
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        if (context instanceof Application) {
            mBaseApplication = (Application) context;
        } else {
            mBaseApplication = this;
        }
    }

    /**
     * If this instance is its own base application, the installed package's sourceDir is returned;
     * otherwise the result is a file named common_tool.apk in the base application's files
     * directory.
     */
    public File getApkFile() {
        if (mBaseApplication == this) {
            return new File(getApplicationInfo().sourceDir);
        }
        return new File(mBaseApplication.getFilesDir(), "common_tool.apk");
    }

    public boolean checkAudioPermission() {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return ToolApplication.mApplication.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isDebug() {
        return false;
    }

    /**
     * Exceptions from the runnable are caught and printed, so a failing task does not propagate
     * out of the handler. On the main thread it runs at once; on any other thread it is posted to
     * mHandler.
     */
    public void runOnMainThread(final Runnable runnable) {
        Runnable runImpl = () -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runImpl.run();
        } else {
            mHandler.post(runImpl);
        }
    }

    public void runDelayed(Runnable runnable, long delay) {
        mHandler.postDelayed(runnable, delay);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This depends on attachBaseContext having already set mBaseApplication.
        mBaseApplication.registerActivityLifecycleCallbacks(ActivityStack.getInstance());
        // Mode 0 is private mode. The returned preferences are discarded, so this only opens or
        // creates the file early.
        getSharedPreferences("cc_common_tool", 0);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            this.versionCode = packageInfo.versionCode;
            this.versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // If the package lookup fails, the version falls back to code 1 and name 1.0 rather
            // than staying at its defaults.
            this.versionCode = 1;
            this.versionName = "1.0";
        }
    }
}
