/*
 * Requests the detail of one shared archive, chosen by setId, as an EntityArchiveBean. Both cache
 * hooks return false, and getMethod gives the fixed method name.
 */
package app.archive.share;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.net.callback.BusApiRequest;

public class ArchiveDetailRequest extends BusApiRequest<EntityArchiveBean> {
    public void setId(String id) {
        this.request.id = id;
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
        return "v4.archiveShare.detail4commonTool";
    }
}
