/*
 * Requests a file upload token for the module path given to setModulePath, returning an
 * EntityCdnTokenBean; UploadTask sends "frmres" as that path.
 */
package app.archive.share.cdntoken;

import com.ralrivia.tool.bean.upload.EntityCdnTokenBean;

import app.net.callback.BusApiRequest;

public class CdnFileTokenRequest extends BusApiRequest<EntityCdnTokenBean> {
    public void setModulePath(String modulePath) {
        this.request.modulePath = modulePath;
    }

    @Override
    public String getMethod() {
        return "v3.cdn.getFileUploadToken";
    }
}
