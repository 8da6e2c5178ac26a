/*
 * Brackets a task with an onStart call and an onFinish call.
 */
package app.archive2;

public interface ArchiveTaskCallback {
    void onStart();
    void onFinish();
}
