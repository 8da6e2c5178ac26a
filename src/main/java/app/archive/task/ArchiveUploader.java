/*
 * Uploads a zipped archive file to cloud storage with the Qiniu SDK. requestUploadToken asks the
 * server for a token and key prefix and then calls upload. Results go to a StatusCallback:
 * onProgress while sending, onStatus with the stored key path after success, and onComplete after
 * a failed upload or a setup error. The file's storage key is the returned prefix followed by a
 * hash of the zip's absolute path.
 */
package app.archive.task;

import android.content.Context;

import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;
import com.ralrivia.tool.bean.upload.EntityCdnTokenBean;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.ralrivia.tool.bean.request.HttpConstants;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import app.archive.share.cdntoken.CdnFileTokenRequest;
import app.net.callback.ResponseDispatcher;
import app.status.StatusCallback;
import app.upload.qiniu.UploadPaths;
import app.util.HashUtil;

import java.io.File;

import org.json.JSONObject;

public class ArchiveUploader {

    public static final String RES_FOLDER = "frmres";

    /**
     * Passes its arguments straight to doUpload; randomName becomes the object name after folder.
     */
    public static void upload(Context ctx, String randomName, File zip, String folder, String token, StatusCallback listener) {

        doUpload(ctx, randomName, zip, folder, token, listener);
    }

    private static void doUpload(Context ctx, String fileName, File zipFile, String folder, String token, StatusCallback listener) {

        try {
            // The response JSON is not read. Only info.isOK() decides which listener method runs.
            UpCompletionHandler handler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    if (info.isOK()) {

                        // The reported path is not the upload key: a "media/" prefix is removed.
                        // For example, folder "media/x/" with fileName "ab" uploads as
                        // "media/x/ab" and reports "x/ab".
                        String zipKeyPath = toKeyPath(folder) + fileName;

                        if (listener != null) {
                            listener.onStatus(zipKeyPath);
                        }
                    } else {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }
            };

            // Only the progress handler is set. The SDK's percent value goes to the listener
            // unchanged.
            UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    if (listener != null) {

                        listener.onProgress(percent);
                    }
                }
            }, null);

            // The recorder stores upload progress in the app's upload directory. The generator
            // names each record by fileName, so repeat uploads of the same zip path share one
            // record.
            FileRecorder recorder = new FileRecorder(UploadPaths.getUploadDir(ctx));

            KeyGenerator generator = new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    return fileName;
                }
            };
            Configuration config = HttpConstants.uploadConfig().recorder(recorder, generator).build();
            UploadManager manager = new UploadManager(config);
            // The key is folder and fileName joined with no separator added, so folder must end
            // with its own "/".
            manager.put(zipFile, folder + fileName, token, handler, options);

        } catch (Exception e) {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private static String stripMediaPrefix(String input) {
        return input.startsWith("media/") ? input.substring(6) : input;
    }

    public static String toKeyPath(String rawPath) {
        return stripMediaPrefix(rawPath);
    }

    public static void requestUploadToken(final ArchiveActionBean actionBean, final StatusCallback listener) {

        CdnFileTokenRequest request = new CdnFileTokenRequest();

        // Both callbacks use the same listener. onSuccess only signals onComplete, and onFinish
        // reads t.data to start the actual upload.
        request.setCallback(new ResponseDispatcher<EntityCdnTokenBean>() {
            @Override
            public void onSuccess(ResponseBean<EntityCdnTokenBean> t) {

                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onFinish(ResponseBean<EntityCdnTokenBean> t) {

                // Hashing the absolute path gives the same object name each time the same zip path
                // is uploaded.
                String randomFileName = HashUtil.hash(actionBean.zipFile.getAbsolutePath());

                String uploadToken = t.data.uploadToken;

                String folder = t.data.keyPrefix;

                upload(actionBean.context, randomFileName, actionBean.zipFile, folder, uploadToken, listener);

            }
        });

        request.setModulePath(RES_FOLDER);

        request.start();
    }
}
