/*
 * Reports a task's text status, a progress value and its completion.
 */
package app.status;

public interface StatusCallback {

    void onStatus(String message);

    void onProgress(double percent);

    void onComplete();

}
