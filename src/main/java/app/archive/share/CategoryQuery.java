/*
 * Queries the archive categories of the current tool as a list request for page 1 with up to 50
 * entries. Both cache hooks return false.
 */
package app.archive.share;

import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.config2.ConfigManager;
import app.net.callback.ListRequest;

public class CategoryQuery extends ListRequest<EntityCategoryBean> {
    public CategoryQuery() {
        setPage(1);
        setPageSize(50);
        this.request.toolId = ConfigManager.getInstance().getConfigId();
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isCacheOnly() {
        return false;
    }

    @Override
    public String getMethod() {
        return "v3.toolShareArchiveCategory.queryByToolId";
    }
}
