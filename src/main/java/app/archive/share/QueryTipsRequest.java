/*
 * Queries offline tips by tool id and user id, with a Boolean result. Both ids are read when the
 * object is built, and both cache hooks return false.
 */
package app.archive.share;

import app.config2.ConfigManager;
import app.login.LoginManager;
import app.net.callback.BusApiRequest;

public class QueryTipsRequest extends BusApiRequest<Boolean> {
    public QueryTipsRequest() {
        this.request.userId = LoginManager.getInstance().getUserId();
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
        return "v3.toolUserOfflineTips.queryByToolIdWithUserId";
    }
}
