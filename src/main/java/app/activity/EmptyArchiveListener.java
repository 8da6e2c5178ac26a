package app.activity;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

/**
 * Every method does nothing, so subclasses override only the events they care about. A method
 * added to ArchiveListener needs an empty override here too, or subclasses relying on this class
 * stop compiling.
 */
public class EmptyArchiveListener implements ArchiveListener {
    @Override
    public void onArchiveAdded(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveDeleted(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveUpdated(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveSynced(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveShared(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveLocked(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveMoved(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveHidden(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveRestored(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveExported(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveImported(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveRenamed(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveRead(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveTagged(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveUnshared(EntityArchiveBean archive) {
    }

    @Override
    public void onArchiveCleared(EntityArchiveBean archive) {
    }
}
