/*
 * Reports, per archive id, byte progress as current of total, plus download, install and use-start
 * events.
 */
package app.archive2;

public interface ArchiveProgressListener {

    void onProgress(String archiveId, long current, long total);

    void onInstalled(String archiveId);

    void onDownloaded(String archiveId);

    void onUseStarted(String archiveId);
}
