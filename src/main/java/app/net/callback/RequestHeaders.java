/*
 * Describes the device and app as a JSON object and attaches it to outgoing requests under the
 * X-Client-Event header. Three attach methods serve an HttpURLConnection, a header map and an
 * OkHttp request builder. Each builds the JSON anew and tries to encrypt it, marking the request
 * with encode=true. If encryption throws, the plain JSON is sent and no encode entry is set.
 */
package app.net.callback;

import android.content.Context;
import android.os.Build;

import app.util.CryptoUtils;
import app.util.DeviceInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Request;

import org.json.JSONObject;

public class RequestHeaders {

    /**
     * Each value goes through DeviceInfo.format except version_code, the fixed
     * is_mobiledevice=true and phone_type. A failure midway is caught, so the string may hold only
     * the fields put before it; it is never null.
     */
    public static String buildEventJson(Context ctx) {
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version_name", deviceInfo.format(deviceInfo.versionName));
            jsonObject.put("platform", deviceInfo.format(deviceInfo.platform));
            jsonObject.put("package_name", deviceInfo.format(ctx.getPackageName()));
            jsonObject.put("model_name", deviceInfo.format(deviceInfo.modelName));
            jsonObject.put("version_code", deviceInfo.versionCode);
            jsonObject.put("os_version", deviceInfo.format(deviceInfo.osVersion));
            jsonObject.put("manufacturer", deviceInfo.format(Build.MANUFACTURER));
            jsonObject.put("module_name", deviceInfo.format(Build.PRODUCT));
            jsonObject.put("language", deviceInfo.format(Locale.getDefault().getLanguage()));
            jsonObject.put("is_mobiledevice", true);
            jsonObject.put("phone_type", deviceInfo.getPhoneType());
            jsonObject.put("resolution", deviceInfo.format(deviceInfo.resolution));
            jsonObject.put("device_name", deviceInfo.format(deviceInfo.getDeviceName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static void setConnectionHeaders(Context ctx, HttpURLConnection conn) {
        String json = buildEventJson(ctx);
        try {
            String encrypted = CryptoUtils.encrypt(json);
            // The encrypted header and the encode flag are set together, only once encryption has
            // succeeded.
            conn.setRequestProperty("X-Client-Event", encrypted);
            conn.setRequestProperty("encode", "true");
        } catch (Exception e) {
            conn.setRequestProperty("X-Client-Event", json);
            e.printStackTrace();
        }
    }

    public static void putHeaders(Context ctx, HashMap<String, String> headers) {
        String json = buildEventJson(ctx);
        try {
            String encrypted = CryptoUtils.encrypt(json);
            // put replaces any existing entries under these keys in the map.
            headers.put("X-Client-Event", encrypted);
            headers.put("encode", "true");
        } catch (Exception e) {
            headers.put("X-Client-Event", json);
            e.printStackTrace();
        }
    }

    public static void addRequestHeaders(Context ctx, Request.Builder builder) {
        String json = buildEventJson(ctx);
        try {
            String encrypted = CryptoUtils.encrypt(json);
            // addHeader appends rather than replaces, so calling this twice on one builder sends
            // the header twice.
            builder.addHeader("X-Client-Event", encrypted);
            builder.addHeader("encode", "true");
        } catch (Exception e) {
            builder.addHeader("X-Client-Event", json);
            e.printStackTrace();
        }
    }
}
