/*
 * Implements every ArchiveListener callback as a no-op, so a subclass overrides only the events it
 * handles and the rest are dropped.
 */
package app.activity;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

/**
 * Concrete class, so any method added to ArchiveListener needs an empty stub here too, or this
 * class and its subclasses stop compiling.
 */
public class EmptyArchiveListener implements ArchiveListener {
    @Override
    public void onArchiveUnZipSuc(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownCancel(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveUnZipFail(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownIdle(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveUnZipProgress(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownStart(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveFileDelFail(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownPause(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveFileDelProgress(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownWait(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownFail(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveFileDelSuc(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveFileDelStart(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveRemoved(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownProgress(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDownSuccess(EntityArchiveBean archive) {
    }
}
