package app.upload.qiniu;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.ralrivia.tool.bean.response.base.ResponseBean;
import com.ralrivia.tool.bean.upload.EntityCdnTokenBean;
import com.qiniu.android.http.ResponseInfo;
import com.ralrivia.tool.bean.request.HttpConstants;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import app.archive.share.cdntoken.CdnFileTokenRequest;
import app.archive.share.cdntoken.CdnImageTokenRequest;
import app.net.callback.ResponseDispatcher;
import app.util.HashUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class UploadTask<T> {
    private static final String TAG = "b";
    /**
     * Same string that requestUploadToken passes as the file-token module path.
     */
    public static final String DIR_NAME = "frmres";

    /**
     * Each entry is a local path or an http/https URL. The list order is the upload order, and the
     * entries are also the keys of the two result maps.
     */
    public List<String> files;
    /**
     * Needed before any local upload, for the resume-record directory.
     */
    public Context context;
    /**
     * At most one simulated-progress timer runs at a time; every place that stops it also clears
     * this field.
     */
    private CountDownTimer progressTimer;
    /**
     * Maps each entry to its final URL: the domain plus the stored key, or the entry itself for
     * URL entries.
     */
    public HashMap<String, String> uploadedUrls = new HashMap<>();
    /**
     * Maps each entry to the key it was stored under, or to the entry itself for URL entries.
     */
    public HashMap<String, String> uploadedKeys = new HashMap<>();
    public UploadCallback<T> callback;
    /**
     * Token, domain and keyPrefix come from the token response and must be set before the first
     * uploadOne, since the put, the key and the URL depend on them.
     */
    public String uploadToken;
    public String domain;
    public String keyPrefix;
    /**
     * Key of the latest successful upload.
     */
    public String lastKey;
    /**
     * When true, start completes at once without uploading, and getUploadedPaths returns files
     * unchanged.
     */
    public boolean useRawPaths;
    /**
     * Polled by the SDK through the cancellation signal; start sets it back to false.
     */
    private boolean cancelled = false;
    /**
     * Current file's percentage, written by both the SDK progress handler and the timer, and reset
     * to 0 for each file.
     */
    private int progress = 0;
    /**
     * Last absolute byte position reported, and each file's progress starts from it. Example:
     * after a 1000-byte file reaches 1000, a 500-byte file at 40% reports 1000 + 200 = 1200.
     * Updated only while a callback is set.
     */
    private long uploadedBytes;
    /**
     * Sum of the local file lengths, passed as the total to onBytesProgress.
     */
    private long totalSize;

    /**
     * Files go strictly one after another: the next index starts only from the previous entry's
     * success, so any error ends the run and later entries are never tried.
     */
    private void uploadAt(int i) {
        // An index past the end means every file is done. onComplete and onFinished run only here
        // or in start, never after an error.
        if (i >= this.files.size()) {
            sendComplete();
            onFinished();
            return;
        }
        uploadOne(this.files.get(i), i);
    }

    /**
     * Local entries are uploaded through the SDK; URL entries skip the network and count as
     * already uploaded.
     */
    private void uploadOne(final String path, final int i) {
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            try {
                final long base = this.uploadedBytes;
                File file = new File(path);
                final long fileSize = file.length();
                // Reset so that the first real or simulated value for this file gets reported.
                this.progress = 0;
                // The options carry the progress handler and a cancellation signal that reads the
                // cancelled flag, which the SDK checks during the put.
                UploadOptions options = new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                // Example: percent 0.4237 gives 42. A value is reported only if it
                                // beats the stored percentage. So with the timer at 30, a real 20
                                // is dropped, while a real 35 sends base plus 35% of fileSize.
                                int pct = (int) (percent * 100.0d);
                                // From 95 on the simulated timer stops and the stored
                                // percentage drops to 0. Real values after that then pass the
                                // check below.
                                if (pct >= 95) {
                                    if (UploadTask.this.progressTimer != null) {
                                        UploadTask.this.progressTimer.cancel();
                                        UploadTask.this.progressTimer = null;
                                    }
                                    UploadTask.this.progress = 0;
                                }
                                if (pct > UploadTask.this.progress) {
                                    UploadTask.this.progress = pct;
                                    UploadTask.this.sendProgress(
                                            path,
                                            base + (long) (percent * ((double) fileSize)));
                                }
                            }
                        }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                return UploadTask.this.cancelled;
                            }
                        });
                // The recorder keeps resumable upload state in the upload directory. The key
                // generator names the record by the file hash, so a retried upload of the same
                // content finds the same record.
                FileRecorder recorder = new FileRecorder(UploadPaths.getUploadDir(this.context));
                String hash = HashUtil.getFileHash(file);
                // The same content gives the same key: keyPrefix "img/" and hash "abc" give
                // "img/abc".
                final String key = this.keyPrefix + hash;
                // Set when the file is done, which the SDK may report before put returns.
                final boolean[] completed = {false};
                // A new UploadManager is built for each file, from the shared upload config with
                // the recorder added.
                new UploadManager(HttpConstants.uploadConfig().recorder(recorder, new KeyGenerator() {
                    @Override
                    public String gen(String uploadKey, File sourceFile) {
                        return hash;
                    }
                }).build()).put(file, key, this.uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String storedKey, ResponseInfo responseInfo, JSONObject response) {
                        // The file is done either way, so its simulated progress stops.
                        completed[0] = true;
                        if (UploadTask.this.progressTimer != null) {
                            UploadTask.this.progressTimer.cancel();
                            UploadTask.this.progressTimer = null;
                        }
                        // Checks run in order: a null response, then the SDK's negative status
                        // codes, then the network, server and origin categories, then OK. Anything
                        // else gets the generic message.
                        if (responseInfo == null) {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25,\u539f\u56e0\u672a\u77e5");
                        } else if (-6 == responseInfo.statusCode) {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25,\u6587\u4ef6\u957f\u5ea6\u4e3a0");
                        } else if (-5 == responseInfo.statusCode) {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25,\u9a8c\u8bc1\u975e\u6cd5\u4e0a\u4f20");
                        } else if (-4 == responseInfo.statusCode) {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25,\u53c2\u6570\u65e0\u6548");
                        } else if (-3 == responseInfo.statusCode) {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25,\u6587\u4ef6\u4e0d\u5b58\u5728");
                        } else if (-2 == responseInfo.statusCode) {
                            // -2 is the Qiniu SDK's cancelled code, so a cancelled put reaches the
                            // callback as an error with an empty message.
                            UploadTask.this.sendError("");
                        } else if (responseInfo.isNetworkBroken()) {
                            UploadTask.this.sendError("\u7f51\u7edc\u4fe1\u606f\u4e0d\u4f73,\u4e0a\u4f20\u5931\u8d25");
                        } else if (responseInfo.isServerError()) {
                            UploadTask.this.sendError("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668,\u4e0a\u4f20\u5931\u8d25");
                        } else if (responseInfo.isNotQiniu()) {
                            UploadTask.this.sendError("\u670d\u52a1\u5668\u9a8c\u8bc1\u5931\u8d25,\u4e0a\u4f20\u5931\u8d25");
                        } else if (responseInfo.isOK()) {
                            // storedKey is the key the file was stored under. The domain is joined to it with no
                            // separator, so the domain must end with a slash. With no domain, the
                            // key itself is used as the URL.
                            UploadTask.this.lastKey = storedKey;
                            UploadTask.this.uploadedKeys.put(path, storedKey);
                            String url = UploadTask.this.domain;
                            if (TextUtils.isEmpty(UploadTask.this.domain)) {
                                url = storedKey;
                            } else {
                                url += storedKey;
                            }
                            UploadTask.this.uploadedUrls.put(path, url);
                            // The count is the map size, so duplicate entries count once: for
                            // files [a, a] the second success still reports 1.
                            UploadTask.this.notifyUploadCount(UploadTask.this.uploadedUrls.size());
                            // The next file starts from inside this completion handler, so the
                            // whole chain runs through SDK callbacks.
                            UploadTask.this.uploadAt(i + 1);
                        } else {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25");
                        }
                    }
                }, options);
                // Stops any timer left from an earlier file before this file's timer is made.
                if (this.progressTimer != null) {
                    this.progressTimer.cancel();
                    this.progressTimer = null;
                }
                // Advances a simulated progress until it reaches 95 or real progress takes over.
                CountDownTimer countDownTimer = new CountDownTimer(60000L, 100L) {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onTick(long l) {
                        UploadTask.this.progress++;
                        long bytes = (base + (long) ((((double) UploadTask.this.progress) / 100.0d)
                                * ((double) fileSize)));
                        UploadTask.this.sendProgress(path, bytes);
                        if (UploadTask.this.progress == 95) {
                            if (UploadTask.this.progressTimer != null) {
                                UploadTask.this.progressTimer.cancel();
                                UploadTask.this.progressTimer = null;
                            }
                        }
                    }
                };
                this.progressTimer = countDownTimer;
                // If the SDK already called complete before put returned, no timer is started,
                // since it would otherwise keep ticking after the file was done.
                if (!completed[0]) {
                    countDownTimer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendError("");
            }
        } else {
            // A URL entry maps to itself in both maps, and the chain moves on at once.
            this.uploadedUrls.put(path, path);
            this.uploadedKeys.put(path, path);
            notifyUploadCount(this.uploadedUrls.size());
            uploadAt(i + 1);
        }
    }

    /**
     * True if at least one entry is not an http/https URL.
     */
    private boolean hasLocalFiles() {
        if (this.files == null || this.files.isEmpty()) {
            return false;
        }
        Iterator<String> it = this.files.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (!next.startsWith("http://") && !next.startsWith("https://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only local entries add their length; a missing file's length() is 0.
     */
    private void computeTotalSize() {
        if (this.files != null && !this.files.isEmpty()) {
            Iterator<String> it = this.files.iterator();
            while (it.hasNext()) {
                String next = it.next();
                if (!next.startsWith("http://") && !next.startsWith("https://")) {
                    this.totalSize += new File(next).length();
                }
            }
        }
    }

    /**
     * usesFileToken picks the file token request with module path frmres, or else the image token
     * request with no module path. In onFinish, the token, key prefix and domain are copied from
     * response.data and the upload begins at index 0.
     */
    private void requestUploadToken() {
        if (usesFileToken()) {
            CdnFileTokenRequest request = new CdnFileTokenRequest();
            request.setCallback(new ResponseDispatcher<EntityCdnTokenBean>() {
                @Override
                public void onSuccess(ResponseBean<EntityCdnTokenBean> responseBean) {
                    UploadTask.this.sendError(responseBean.msg);
                }

                @Override
                public void onFinish(ResponseBean<EntityCdnTokenBean> response) {
                    UploadTask.this.uploadToken = response.data.uploadToken;
                    UploadTask.this.keyPrefix = response.data.keyPrefix;
                    UploadTask.this.domain = response.data.domain;
                    UploadTask.this.uploadAt(0);
                }
            });
            request.setModulePath("frmres");
            request.start();
        } else {
            CdnImageTokenRequest request = new CdnImageTokenRequest();
            request.setCallback(new ResponseDispatcher<EntityCdnTokenBean>() {
                @Override
                public void onSuccess(ResponseBean<EntityCdnTokenBean> responseBean) {
                    UploadTask.this.sendError(responseBean.msg);
                }

                @Override
                public void onFinish(ResponseBean<EntityCdnTokenBean> response) {
                    UploadTask.this.uploadToken = response.data.uploadToken;
                    UploadTask.this.keyPrefix = response.data.keyPrefix;
                    UploadTask.this.domain = response.data.domain;
                    UploadTask.this.uploadAt(0);
                }
            });
            request.start();
        }
    }

    /**
     * index is the count of finished entries, while total includes URL entries: 3 entries with one
     * done gives onProgress(1, 3).
     */
    private void notifyUploadCount(int index) {
        if (this.callback != null) {
            int total = 0;
            if (this.files != null) {
                total = this.files.size();
            }
            this.callback.onProgress(index, total);
        }
    }

    private void sendComplete() {
        if (this.callback != null) {
            this.callback.onComplete();
        }
    }

    /**
     * where is the absolute position across all files, not within path, and totalSize is sent as
     * the total.
     */
    private void sendProgress(String path, long where) {
        if (this.callback != null) {
            this.uploadedBytes = where;
            this.callback.onBytesProgress(this.totalSize, where);
        }
    }

    /**
     * Set files and context before calling; the callback may be null. Three cases finish at once
     * with onComplete and onFinished and no onStart: useRawPaths, no files, or only URL entries,
     * which are mapped to themselves. Otherwise onStart is sent before the token request.
     */
    public void start() {
        this.cancelled = false;
        this.uploadedBytes = 0;
        if (this.useRawPaths) {
            sendComplete();
            onFinished();
        } else if (this.files == null || this.files.isEmpty()) {
            sendComplete();
            onFinished();
        } else {
            computeTotalSize();
            if (!hasLocalFiles()) {
                if (this.files != null && !this.files.isEmpty()) {
                    Iterator<String> it = this.files.iterator();
                    while (it.hasNext()) {
                        String next = it.next();
                        this.uploadedUrls.put(next, next);
                        this.uploadedKeys.put(next, next);
                    }
                }
                sendComplete();
                onFinished();
                return;
            }
            sendStart();
            requestUploadToken();
        }
    }

    /**
     * Only sets the flag; the SDK sees it through the cancellation signal during a put.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean supportsResume() {
        return true;
    }

    /**
     * Returns false here, so the image token is used; a subclass returning true switches to the
     * file token with module path frmres.
     */
    public boolean usesFileToken() {
        return false;
    }

    // Returns the uploaded paths relative to the media root.
    public List<String> getUploadedPaths() {
        if (this.files == null) {
            return null;
        }
        if (this.useRawPaths) {
            return this.files;
        }
        // Entries are walked in files order, and those with no recorded URL, such as after an
        // error, are skipped, so the list can be shorter than files. A URL containing
        // /media/a/b.png becomes a/b.png. A non-URL value becomes the part after domain plus
        // media/.
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < this.files.size(); i++) {
            if (this.uploadedUrls.containsKey(this.files.get(i))) {
                String url = this.uploadedUrls.get(this.files.get(i));
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    int index = url.indexOf("/media/");
                    if (index != -1) {
                        url = url.substring(index + "/media/".length());
                    }
                } else if (!TextUtils.isEmpty(this.domain)) {
                    String mediaPrefix = this.domain + "media/";
                    if (url.startsWith(mediaPrefix)) {
                        url = url.substring(mediaPrefix.length());
                    }
                }
                paths.add(url);
            }
        }
        return paths;
    }

    /**
     * Empty hook, run right after onComplete on every completion path.
     */
    public void onFinished() {
    }

    public void sendSuccess(T t) {
        if (this.callback != null) {
            this.callback.onSuccess(t);
        }
    }

    public void sendError(String message) {
        if (this.callback != null) {
            this.callback.onError(message);
        }
    }

    public void sendStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(UploadCallback<T> uploadCallback) {
        this.callback = uploadCallback;
    }

    /**
     * Replaces files with a new list holding only path, so earlier entries are dropped.
     */
    public void addFile(String path) {
        this.files = new ArrayList<>();
        this.files.add(path);
    }
}
