/*
 * Gives the directory under the app's internal files folder where upload state is kept; UploadTask
 * passes it to the Qiniu FileRecorder.
 */
package app.upload.qiniu;

import android.content.Context;

import java.io.File;

public abstract class UploadPaths {
    public static final String CLASS_TAG = "d.a.a.t.e.e";
    private static final String UPLOAD_DIR_NAME = "QI_NIU";

    public static final String getUploadDir(Context context) {
        return new File(context.getFilesDir(), UPLOAD_DIR_NAME).getAbsolutePath();
    }
}
