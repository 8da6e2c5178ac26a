/*
 * Combines a paged list of EntityArchiveBean items with the per-archive progress callbacks of
 * ArchiveProgressListener.
 */
package app.lorrenix;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archive2.ArchiveProgressListener;
import app.model.base.PagedModel;

public interface EntityArchiveView extends PagedModel<EntityArchiveBean>, ArchiveProgressListener {
}
