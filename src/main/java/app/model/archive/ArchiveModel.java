/*
 * The view of an archive list, fed pages of PhotoBean.
 */
package app.model.archive;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.model.base.PagedModel;

public interface ArchiveModel extends PagedModel<PhotoBean> {
}
