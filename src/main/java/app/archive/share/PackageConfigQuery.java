/*
 * Looks up the archive configuration for a package name as an ArchiveConfigMainBean. commonToolId
 * is filled only when loadCommonToolId is called, which reads the ConfigManager config id at that
 * moment.
 */
package app.archive.share;

import com.ralrivia.tool.bean.archive.ArchiveConfigMainBean;

import app.config2.ConfigManager;
import app.net.callback.BusApiRequest;

public class PackageConfigQuery extends BusApiRequest<ArchiveConfigMainBean> {
    public void setPackageName(String packageName) {
        this.request.packageName = packageName;
    }

    public void loadCommonToolId() {
        this.request.commonToolId = ConfigManager.getInstance().getConfigId();
    }

    @Override
    public String getMethod() {
        return "v3.tool.PackageConfig.queryByPackageName4commonTool";
    }
}
