/*
 * Receives bytes read so far and the total, can report cancellation, and is told when a transfer
 * fails.
 */
package app.net.callback;

public interface ProgressListener {

    void onProgress(final long bytesRead, final long total, final boolean isDone);

    boolean isCancelled();

    void onFail();
}
