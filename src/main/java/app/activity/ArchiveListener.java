package app.activity;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

/**
 * One callback per archive event, each given the affected archive. Implementations must provide
 * all sixteen. Extend EmptyArchiveListener to override only the ones needed.
 */
public interface ArchiveListener {

    void onArchiveAdded(EntityArchiveBean archive);

    void onArchiveDeleted(EntityArchiveBean archive);

    void onArchiveUpdated(EntityArchiveBean archive);

    void onArchiveSynced(EntityArchiveBean archive);

    void onArchiveShared(EntityArchiveBean archive);

    void onArchiveLocked(EntityArchiveBean archive);

    void onArchiveMoved(EntityArchiveBean archive);

    void onArchiveHidden(EntityArchiveBean archive);

    void onArchiveRestored(EntityArchiveBean archive);

    void onArchiveExported(EntityArchiveBean archive);

    void onArchiveImported(EntityArchiveBean archive);

    void onArchiveRenamed(EntityArchiveBean archive);

    void onArchiveRead(EntityArchiveBean archive);

    void onArchiveTagged(EntityArchiveBean archive);

    void onArchiveUnshared(EntityArchiveBean archive);

    void onArchiveCleared(EntityArchiveBean archive);
}
