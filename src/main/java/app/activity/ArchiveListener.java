/*
 * Callback contract for one archive entity's lifecycle: download states (idle, wait, start,
 * progress, pause, cancel, fail, success), unzip progress and outcome, file deletion progress and
 * outcome, and removal from the list. Each callback receives the archive bean the event concerns.
 */
package app.activity;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

public interface ArchiveListener {

    void onArchiveUnZipSuc(EntityArchiveBean archive);

    void onArchiveDownCancel(EntityArchiveBean archive);

    void onArchiveUnZipFail(EntityArchiveBean archive);

    void onArchiveDownIdle(EntityArchiveBean archive);

    void onArchiveUnZipProgress(EntityArchiveBean archive);

    void onArchiveDownStart(EntityArchiveBean archive);

    void onArchiveFileDelFail(EntityArchiveBean archive);

    void onArchiveDownPause(EntityArchiveBean archive);

    void onArchiveFileDelProgress(EntityArchiveBean archive);

    void onArchiveDownWait(EntityArchiveBean archive);

    void onArchiveDownFail(EntityArchiveBean archive);

    void onArchiveFileDelSuc(EntityArchiveBean archive);

    void onArchiveFileDelStart(EntityArchiveBean archive);

    void onArchiveRemoved(EntityArchiveBean archive);

    void onArchiveDownProgress(EntityArchiveBean archive);

    void onArchiveDownSuccess(EntityArchiveBean archive);
}
