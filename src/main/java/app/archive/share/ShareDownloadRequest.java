/*
 * Sends a download call for a shared archive given its id and a user id. setSourceAsDownload sets
 * source to the fixed code 8, and the result is a String.
 */
package app.archive.share;

import app.net.callback.BusApiRequest;

public class ShareDownloadRequest extends BusApiRequest<String> {
    public void setSourceAsDownload() {
        this.request.source = 8;
    }

    public void setId(String id) {
        this.request.id = id;
    }

    public void setUserId(String userId) {
        this.request.userId = userId;
    }

    @Override
    public String getMethod() {
        return "v4.archiveShare.downloadShare";
    }
}
