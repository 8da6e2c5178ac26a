/*
 * Callback base with empty hooks for start, byte and file-count progress, success, error and
 * completion; a subclass overrides only the events it needs.
 */
package app.upload.qiniu;

public class UploadCallback<T> {
    public void onBytesProgress(long totalBytes, long uploadedBytes) {
    }

    public void onComplete() {
    }

    public void onError(String msg) {
    }

    public void onSuccess(T result) {
    }

    public void onStart() {
    }

    public void onProgress(int count, int total) {
    }
}
