/*
 * A lazy singleton that asks ConnectivityManager for the active network on each call and reports
 * whether it is connected.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrivia.tool.application.ToolApplication;

/**
 * Whether the device has a connected network.
 */
public class NetworkUtil {
    private static volatile NetworkUtil instance;

    public static NetworkUtil getInstance() {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) ToolApplication.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both read as not connected, so the method
        // returns false instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
