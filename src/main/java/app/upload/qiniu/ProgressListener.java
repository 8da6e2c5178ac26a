/*
 * Callback for upload progress: the bytes written so far, the expected total, and whether the two
 * match.
 */
package app.upload.qiniu;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
