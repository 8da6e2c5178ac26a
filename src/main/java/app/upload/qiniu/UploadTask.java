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
    public static final String DIR_NAME = "frmres";

    public List<String> files;
    public Context context;
    private CountDownTimer progressTimer;
    public HashMap<String, String> uploadedUrls = new HashMap<>();
    public HashMap<String, String> uploadedKeys = new HashMap<>();
    public UploadCallback<T> callback;
    public String uploadToken;
    public String domain;
    public String keyPrefix;
    public String lastKey;
    public boolean useRawPaths;
    private boolean cancelled = false;
    private int progress = 0;
    private long uploadedBytes;
    private long totalSize;

    /**
     * These static accessors let the SDK and timer callbacks reach private state. Each setter
     * returns the value it stores.
     */
    public static int setProgress(UploadTask task, int value) {
        task.progress = value;
        return value;
    }

    public static CountDownTimer getTimer(UploadTask task) {
        return task.progressTimer;
    }

    public static CountDownTimer setTimer(UploadTask task, CountDownTimer timer) {
        task.progressTimer = timer;
        return timer;
    }

    public static boolean isCancelled2(UploadTask task) {
        return task.cancelled;
    }

    public static int getProgress(UploadTask task) {
        return task.progress;
    }

    private void uploadAt(int i) {
        // An index past the end means every file is done. onComplete and onFinished run only here
        // or in start2, never after an error.
        if (i >= this.files.size()) {
            sendComplete();
            onFinished();
            return;
        }
        uploadOne(this.files.get(i), i);
    }

    private void uploadOne(final String path, final int i) {
        // Remote URLs are not uploaded again.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            try {
                // base is the byte count reported before this file, and this file's bytes are
                // added to it. For example, base 1000, fileSize 2000 and percent 0.5 report 2000.
                final long base = this.uploadedBytes;
                File file = new File(path);
                final long fileSize = file.length();
                // Reset for each file, so the new file's percentages are compared starting from
                // zero.
                this.progress = 0;
                UploadOptions options = new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                int pct = (int) (percent * 100.0d);
                                // From 95 on the simulated timer stops and the stored
                                // percentage drops to 0. Real values after that then pass the
                                // check below.
                                if (pct >= 95) {
                                    if (UploadTask.this.getTimer(UploadTask.this) != null) {
                                        UploadTask.this.getTimer(UploadTask.this).cancel();
                                        UploadTask.this.setTimer(UploadTask.this, null);
                                    }
                                    UploadTask.this.setProgress(UploadTask.this, 0);
                                }
                                // Only rising percentages are reported. This keeps real progress
                                // from pulling the bar back below the simulated value.
                                if (pct > UploadTask.this.getProgress(UploadTask.this)) {
                                    UploadTask.this.setProgress(UploadTask.this, pct);
                                    UploadTask.this.reportProgress(
                                            UploadTask.this,
                                            path,
                                            base + (long) (percent * ((double) fileSize)));
                                }
                            }
                        }, new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                return UploadTask.this.isCancelled2(UploadTask.this);
                            }
                        });
                // Resume records are kept under the upload dir. They are keyed by content hash, so
                // a retry of the same bytes finds its record.
                FileRecorder recorder = new FileRecorder(UploadPaths.getUploadDir(this.context));
                File file2 = new File(path);
                System.currentTimeMillis();
                String hash = HashUtil.getFileHash(file2);
                // The object key is the key prefix plus the content hash, so identical content
                // always gets the same key.
                final String key = this.keyPrefix + hash;
                final String finalHash = hash;
                // Set when the file is done, which the SDK may report before put returns.
                final boolean[] completed = {false};
                new UploadManager(HttpConstants.uploadConfig().recorder(recorder, new KeyGenerator() {
                    @Override
                    public String gen(String arg0, File arg1) {
                        return finalHash;
                    }
                }).build()).put(file2, key, this.uploadToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String arg0, ResponseInfo responseInfo, JSONObject jSONObject) {
                        // The file is done either way, so its simulated progress stops.
                        completed[0] = true;
                        if (UploadTask.this.getTimer(UploadTask.this) != null) {
                            UploadTask.this.getTimer(UploadTask.this).cancel();
                            UploadTask.this.setTimer(UploadTask.this, null);
                        }
                        // The checks run in this order: negative status codes are matched before
                        // the network and server tests. -2 reports an empty message.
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
                            UploadTask.this.sendError("");
                        } else if (responseInfo.isNetworkBroken()) {
                            UploadTask.this.sendError("\u7f51\u7edc\u4fe1\u606f\u4e0d\u4f73,\u4e0a\u4f20\u5931\u8d25");
                        } else if (responseInfo.isServerError()) {
                            UploadTask.this.sendError("\u65e0\u6cd5\u8fde\u63a5\u670d\u52a1\u5668,\u4e0a\u4f20\u5931\u8d25");
                        } else if (responseInfo.isNotQiniu()) {
                            UploadTask.this.sendError("\u670d\u52a1\u5668\u9a8c\u8bc1\u5931\u8d25,\u4e0a\u4f20\u5931\u8d25");
                        } else if (responseInfo.isOK()) {
                            // arg0 is the stored key. The domain is joined to it with no
                            // separator, so the domain must end with a slash. With no domain, the
                            // key itself is used as the URL.
                            UploadTask.this.lastKey = arg0;
                            UploadTask.this.uploadedKeys.put(path, arg0);
                            String url = UploadTask.this.domain;
                            if (TextUtils.isEmpty(UploadTask.this.domain)) {
                                url = arg0;
                            } else {
                                url += arg0;
                            }
                            UploadTask.this.uploadedUrls.put(path, url);
                            UploadTask.this.reportUploadCount(UploadTask.this, UploadTask.this.uploadedUrls.size());
                            // The next file starts only from this success branch, so any error
                            // ends the chain.
                            UploadTask.this.advanceUpload(UploadTask.this, i + 1);
                        } else {
                            UploadTask.this.sendError("\u4e0a\u4f20\u5931\u8d25");
                        }
                    }
                }, options);
                // Stop any timer left over from the previous file before starting a new one.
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
                        // Each 100 ms tick adds one percent. Starting from 0, it reaches 95 after
                        // about 9.5 s, well inside the 60 s limit.
                        UploadTask.this.setProgress(UploadTask.this, UploadTask.this.getProgress(UploadTask.this) + 1);
                        long that = (base + (long) ((((double) UploadTask.this.getProgress(UploadTask.this)) / 100.0d)
                                * ((double) fileSize)));
                        UploadTask.this.reportProgress(UploadTask.this, path, that);
                        if (UploadTask.this.getProgress(UploadTask.this) == 95) {
                            if (UploadTask.this.getTimer(UploadTask.this) != null) {
                                UploadTask.this.getTimer(UploadTask.this).cancel();
                                UploadTask.this.setTimer(UploadTask.this, null);
                            }
                        }
                    }
                };
                this.progressTimer = countDownTimer;
                if (!completed[0]) {
                    countDownTimer.start();
                }
            } catch (Exception e) {
                // Any exception, such as from hashing the file, ends the whole task with an empty
                // error message.
                e.printStackTrace();
                sendError("");
            }
        } else {
            // A remote URL maps to itself in both maps and counts as uploaded.
            this.uploadedUrls.put(path, path);
            this.uploadedKeys.put(path, path);
            notifyUploadCount(this.uploadedUrls.size());
            uploadAt(i + 1);
        }
    }

    public static void advanceUpload(UploadTask task, int i) {
        task.uploadAt(i);
    }

    public static void reportUploadCount(UploadTask task, int i) {
        task.notifyUploadCount(i);
    }

    public static void reportProgress(UploadTask task, String path, long bytes) {
        task.sendProgress(path, bytes);
    }

    /**
     * True when at least one entry is a local path. False for a null or empty list.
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
     * Adds up the sizes of local files only. Remote URLs add nothing, and a file that does not
     * exist adds 0.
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
     * The token, key prefix and domain are stored from onFinish, and only then does the upload
     * start at index 0.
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
                public void onFinish(ResponseBean<EntityCdnTokenBean> callback) {
                    UploadTask.this.uploadToken = callback.data.uploadToken;
                    UploadTask.this.keyPrefix = callback.data.keyPrefix;
                    UploadTask.this.domain = callback.data.domain;
                    UploadTask.this.advanceUpload(UploadTask.this, 0);
                }
            });
            // File tokens send the DIR_NAME module path. Image tokens send no module path.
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
                public void onFinish(ResponseBean<EntityCdnTokenBean> callback) {
                    UploadTask.this.uploadToken = callback.data.uploadToken;
                    UploadTask.this.keyPrefix = callback.data.keyPrefix;
                    UploadTask.this.domain = callback.data.domain;
                    UploadTask.this.advanceUpload(UploadTask.this, 0);
                }
            });
            request.start();
        }
    }

    /**
     * index is the number of distinct paths in uploadedUrls. Duplicate entries in files therefore
     * keep it below total. total is 0 when files is null.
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
     * uploadedBytes, which is the next file's base, only moves forward while a callback is set.
     */
    private void sendProgress(String path, long where) {
        if (this.callback != null) {
            this.uploadedBytes = where;
            this.callback.onBytesProgress(this.totalSize, where);
        }
    }

    /**
     * Resets the cancel flag and the byte base. Then it either completes at once or fetches a
     * token and uploads.
     */
    public void start2() {
        this.cancelled = false;
        this.uploadedBytes = 0;
        // With useRawPaths nothing is uploaded, and getUploadedPaths returns files as given.
        if (this.useRawPaths) {
            sendComplete();
            onFinished();
        } else if (this.files == null || this.files.isEmpty()) {
            sendComplete();
            onFinished();
        } else {
            computeTotalSize();
            // When every entry is remote, each maps to itself and the task finishes without
            // requesting a token.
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
            // onStart fires only when at least one local file will be uploaded.
            sendStart();
            requestUploadToken();
        }
    }

    public void cancel2() {
        // Read only by the SDK's cancellation signal, so it stops in-flight uploads. The
        // simulated-progress timer keeps running.
        this.cancelled = true;
    }

    public boolean supportsResume() {
        return true;
    }

    /**
     * When false, the image token endpoint is used. When true, the file token endpoint is used.
     */
    public boolean usesFileToken() {
        return false;
    }

    // Returns the uploaded paths relative to the media root.
    public List<String> getUploadedPaths() {
        ArrayList<String> arrayList;
        // Returns null when no list was set. With useRawPaths, the same list object is returned.
        if (this.files == null) {
            return null;
        }
        if (this.useRawPaths) {
            return this.files;
        }
        ArrayList<String> arrayList2 = new ArrayList<>();
        for (int i = 0; i < this.files.size(); i++) {
            // Paths that were not uploaded are left out, so the result can be shorter than files.
            if (this.uploadedUrls.containsKey(this.files.get(i))) {
                String str = this.uploadedUrls.get(this.files.get(i));
                if (str.startsWith("http://") || str.startsWith("https://")) {
                    // A full URL keeps only the text after "/media/", so ".../media/a/b.png"
                    // becomes "a/b.png". Without that marker the URL stays whole.
                    int indexOf = str.indexOf("/media/");
                    if (indexOf != -1) {
                        str = str.substring(indexOf + "/media/".length());
                    }
                } else if (!TextUtils.isEmpty(this.domain)) {
                    // Any other value loses the domain plus "media/" prefix when it starts with
                    // it.
                    String str2 = this.domain + "media/";
                    if (str.startsWith(str2)) {
                        str = str.substring(str2.length());
                    }
                }
                arrayList = arrayList2;
                arrayList.add(str);
            } else {
                arrayList = arrayList2;
            }
            arrayList2 = arrayList;
        }
        return arrayList2;
    }

    /**
     * Hook that runs after onComplete on success paths. It is not called on errors.
     */
    public void onFinished() {
    }

    public void sendSuccess(T t) {
        if (this.callback != null) {
            this.callback.onSuccess(t);
        }
    }

    public void sendError(String str) {
        if (this.callback != null) {
            this.callback.onError(str);
        }
    }

    public void sendStart() {
        if (this.callback != null) {
            this.callback.onStart();
        }
    }

    public void setFiles(List<String> list) {
        this.files = list;
    }

    public void setContext(Context context2) {
        this.context = context2;
    }

    public void setCallback(UploadCallback<T> uploadCallback) {
        this.callback = uploadCallback;
    }

    public void addFile(String str) {
        // Replaces any existing list with a list holding this one file.
        this.files = new ArrayList<>();
        this.files.add(str);
    }
}
