/*
 * Loads the tool's default configuration as a ConfigBean. Its id comes from PluginAppManager's
 * tool id, not the ConfigManager config id the other requests here use, and both cache hooks
 * return false.
 */
package app.archive.share;

import com.ralrivia.tool.bean.config.ConfigBean;

import app.config2.PluginAppManager;
import app.net.callback.BusApiRequest;

public class DefaultConfigRequest extends BusApiRequest<ConfigBean> {
    public DefaultConfigRequest() {
        this.request.id = PluginAppManager.getInstance().getToolId();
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
        return "v3.toolDefaultConfig.queryById";
    }
}
