/*
 * Resolves the tool's working folders and creates each one on every call. archive, temp and zip
 * live under the app's internal or external files folder, avatar always uses the external one, and
 * a Pictures subfolder is named after the package. Methods without a Context use
 * ToolApplication.mApplication.
 */
package app.utils;

import android.content.Context;
import android.os.Environment;

import com.ralrivia.tool.application.ToolApplication;

import java.io.File;

/**
 * Folders of the archive tool. The boolean asks for the app's external files folder instead of
 * its internal one.
 */
public class ArchiveFiles {

    private static String dir(Context context, boolean external, String name) {
        File base = external ? context.getExternalFilesDir(null) : context.getFilesDir();
        File dir = new File(base, name);
        // mkdirs runs on every call and its result is ignored, so an existing folder is fine.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Downloaded and packed archives.
     */
    public static File getArchiveDir() {
        // Always the internal files folder.
        return new File(getArchiveDir(ToolApplication.mApplication, false));
    }

    public static String getArchiveDir(Context context, boolean external) {
        return dir(context, external, "archive");
    }

    /**
     * The downloaded archive of this key.
     */
    public static File getArchiveFile(String key) {
        // The key becomes the file name as given.
        return new File(getArchiveDir(), key);
    }

    public static String getTempDir(Context context, boolean external) {
        return dir(context, external, "temp");
    }

    /**
     * Zipped module files waiting for upload.
     */
    public static File getZipDir(Context context, boolean external) {
        return new File(dir(context, external, "zip"));
    }

    /**
     * Photos taken with the camera.
     */
    public static String getAvatarDir() {
        return dir(ToolApplication.mApplication, true, "avatar");
    }

    /**
     * Where pictures saved by the player go: a folder of the shared Pictures folder.
     */
    public static String getExternalDir(Context context) {
        // Example: package name a.b gives the folder Pictures/a.b in shared storage.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getPackageName());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
