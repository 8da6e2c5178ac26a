/*
 * Requests an image upload token as an EntityCdnTokenBean. Two static helpers keep one token
 * string in the app's private SharedPreferences, reading and writing the same file and key.
 */
package app.archive.share.cdntoken;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrivia.tool.bean.upload.EntityCdnTokenBean;

import app.net.callback.BusApiRequest;

public class CdnImageTokenRequest extends BusApiRequest<EntityCdnTokenBean> {
    private static final String PREFS_NAME = "QI_NIU";
    private static final String TOKEN_KEY = "QI_NIU_TOKEN_BITMAP";

    /**
     * Returns the empty string when no token has been saved; mode 0 is Context.MODE_PRIVATE.
     */
    public static final String getCachedToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getString(TOKEN_KEY, "");
    }

    public static final void saveCachedToken(Context context, String token) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // commit writes synchronously, so the call returns only after the write is done.
        prefs.edit().putString(TOKEN_KEY, token).commit();
    }

    public void setModulePath(String modulePath) {
        this.request.modulePath = modulePath;
    }

    @Override
    public String getMethod() {
        return "v3.cdn.getImageUploadToken";
    }
}
