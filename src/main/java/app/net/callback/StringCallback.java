/*
 * Receives a raw string result, whose handler may throw, and a separate finished notice.
 */
package app.net.callback;

public interface StringCallback {
    void onResult(String result) throws Exception;
    void onFinished();
}
