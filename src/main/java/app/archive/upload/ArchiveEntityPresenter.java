/*
 * Presents a paged list of entity archive beans in an archive view, passing loading on to the
 * paged base presenter unchanged.
 */
package app.archive.upload;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archivelist.ArchiveView;
import app.presenter.base.PagedPresenter;

public class ArchiveEntityPresenter extends PagedPresenter<ArchiveView, EntityArchiveBean> {
    @Override
    public void loadIfNeeded() {
        super.loadIfNeeded();
    }
}
