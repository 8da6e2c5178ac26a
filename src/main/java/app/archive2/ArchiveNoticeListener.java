/*
 * Callback pair that receives a message string and a close signal.
 */
package app.archive2;

public interface ArchiveNoticeListener {
    void onMessage(String message);

    void onClose();
}
