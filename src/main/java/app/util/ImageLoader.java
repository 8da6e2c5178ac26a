/*
 * Maps a picture reference to a file path. http and https URLs map to a file in the cache's
 * pictures folder, named by the MD5 of the URL. Anything else is parsed as a URI or taken as a
 * local path. It is a lazy singleton.
 */
package app.util;

import android.net.Uri;

import com.ralrivia.tool.application.ToolApplication;

import java.io.File;

/**
 * Where the original of a picture is kept on the device: remote pictures are downloaded into the
 * app's cache before they are shown, local ones stay where they are.
 */
public class ImageLoader {
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public String getCachePath(String url) {
        if (!isRemote(url)) {
            Uri uri = Uri.parse(url);
            // A plain path such as /sdcard/a.jpg parses back to itself. When the URI has no path,
            // the input is returned unchanged.
            return uri.getPath() == null ? url : uri.getPath();
        }
        File dir = new File(ToolApplication.mApplication.getCacheDir(), "pictures");
        // The folder is created before any caller writes into it. mkdirs simply returns false when
        // the folder already exists.
        dir.mkdirs();
        // The hash gives each URL one stable name with no slashes or query characters, so repeated
        // calls with the same URL share one file.
        return new File(dir, HashUtil.hash(url)).getAbsolutePath();
    }
}
