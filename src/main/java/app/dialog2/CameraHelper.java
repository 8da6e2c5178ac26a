/*
 * Starts the system camera to capture into a given file; the photo is reported to the activity's
 * onActivityResult under the given code.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraHelper {

    /**
     * Asks the camera app to take a photo into the file; the result comes back with the code.
     */
    public static void startCamera(Activity activity, File file, int requestCode) {
        // The file must lie under a path shared by the .fileprovider authority, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // When no camera app is present the start throws ActivityNotFoundException; it is printed
        // and no result ever comes back.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
