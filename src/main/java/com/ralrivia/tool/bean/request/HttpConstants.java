/*
 * Reads the API base address from the application's manifest meta-data. From it, the bus URL
 * template and the upload SDK's configuration are derived, so all three always point at the same
 * server.
 */
package com.ralrivia.tool.bean.request;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.ralrivia.tool.application.ToolApplication;

/**
 * The API's address, from the manifest meta-data "tool_api_url" (e.g. http://host:port/).
 */
public class HttpConstants {
    public static final String META_API_URL = "tool_api_url";

    public static String getApiUrl() {
        try {
            ToolApplication app = ToolApplication.getIns();
            // A missing metaData bundle or key throws inside the try block and comes out as the
            // IllegalStateException below.
            String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(META_API_URL);
            return url.endsWith("/") ? url : url + "/";
        } catch (Exception e) {
            throw new IllegalStateException("meta-data " + META_API_URL + " is missing", e);
        }
    }

    /**
     * The bus API, to be formatted with the method and then the signature.
     */
    public static String getBUS_API() {
        // Callers fill the two %s in order, for example with String.format(getBUS_API(), method,
        // sign).
        return getApiUrl() + "api?method=%s&sign=%s";
    }

    /**
     * An upload configuration whose fixed zone is the same server, so the SDK asks no zone service.
     */
    public static Configuration.Builder uploadConfig() {
        Uri api = Uri.parse(getApiUrl());
        return new Configuration.Builder().useHttps("https".equals(api.getScheme()))
                .zone(new FixedZone(new String[]{api.getHost() + (api.getPort() < 0 ? "" : ":" + api.getPort())}));
    }
}
