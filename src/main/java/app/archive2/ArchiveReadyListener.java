/*
 * Callback with one argument-free method, onReady, for a readiness signal.
 */
package app.archive2;

public interface ArchiveReadyListener {
    void onReady();
}
