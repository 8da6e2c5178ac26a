/*
 * Gathers app and device facts once for request headers. The version comes from the application,
 * the model and OS release come from Build, and the screen size is stored as width x height. It is
 * a lazy singleton with double-checked locking. The constructor dereferences
 * ToolApplication.mApplication, so getInstance must not run before that field is set.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralrivia.tool.application.ToolApplication;

/**
 * What the request headers say about the device and this app.
 */
public class DeviceInfo {
    private static volatile DeviceInfo instance;

    public String versionName;
    public int versionCode;
    public String platform = "android";
    public String modelName = Build.MODEL;
    public String osVersion = Build.VERSION.RELEASE;
    public String resolution;

    private DeviceInfo() {
        ToolApplication app = ToolApplication.mApplication;
        versionName = app.versionName;
        versionCode = app.versionCode;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Example: a 1080 by 2400 screen gives "1080x2400". The string is fixed at the first
        // getInstance call and follows the orientation at that moment.
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Null becomes "", so every header field is a string.
     */
    public String format(String value) {
        // Surrounding whitespace is trimmed too, so " 11 " becomes "11".
        return value == null ? "" : value.trim();
    }

    public int getPhoneType() {
        TelephonyManager tm = (TelephonyManager) ToolApplication.mApplication.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service reports PHONE_TYPE_NONE instead of failing.
        return tm == null ? TelephonyManager.PHONE_TYPE_NONE : tm.getPhoneType();
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
