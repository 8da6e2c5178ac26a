package app.archivelist;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.model.base.PagedModel;

/**
 * 档案列表
 */
public interface ArchiveView extends PagedModel<EntityArchiveBean> {

    /**
     * 刷新档案
     */
    void onArchiveRefresh();
}
