/*
 * Reports the outcome of an archive operation as the archive id and a success flag.
 */
package app.archive2;

public interface ArchiveResultListener {
    void onResult(String archiveId, boolean succ);
}
