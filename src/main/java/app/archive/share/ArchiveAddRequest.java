/*
 * Builds the request that adds a shared archive. The constructor takes the tool id and user id
 * from their managers, and the setters copy the caller's values into the inherited request object.
 * getMethod names the remote method. Numbers are stored as decimal strings, and fillPackageInfo
 * reads the version and app name of an installed package through PackageUtils.
 */
package app.archive.share;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.config2.ConfigManager;
import app.login.LoginManager;
import app.net.callback.BusApiRequest;
import app.tool.core.utils.PackageUtils;

public class ArchiveAddRequest extends BusApiRequest<String> {
    /**
     * Both ids are read once, when the object is built, so a request created before login keeps
     * whatever user id LoginManager gave at that moment.
     */
    public ArchiveAddRequest() {
        this.request.toolId = ConfigManager.getInstance().getConfigId();
        this.request.userId = LoginManager.getInstance().getUserId();
    }

    public void setArchiveFile(String archiveLink) {
        this.request.archiveFile = archiveLink;
    }

    /**
     * Stored as text, so a size of 2048 bytes is sent as "2048".
     */
    public void setArchiveSize(long archiveSize) {
        this.request.archiveSize = String.valueOf(archiveSize);
    }

    public void setArchiveName(String archiveName) {
        this.request.archiveName = archiveName;
    }

    public void setCategoryIds(String categoryIds) {
        this.request.categoryIds = categoryIds;
    }

    public void setDescription(String description) {
        this.request.description = description;
    }

    /**
     * Any exception from the lookup is printed and swallowed. Fields assigned before the failing
     * step stay set, so if getPackageInfo throws, none of the four package fields is filled.
     */
    public void fillPackageInfo(String packageName) {
        try {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(packageName);
            this.request.packageName = packageName;
            this.request.versionCode = String.valueOf(packageInfo.versionCode);
            this.request.versionName = packageInfo.versionName;
            this.request.appName = PackageUtils.getAppName(packageInfo);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void setSingletonType(int singletonType) {
        this.request.singletonType = String.valueOf(singletonType);
    }

    public void setArchivePic(String archivePics) {
        this.request.archivePic = archivePics;
    }

    public void setPositionIds(String positionIds) {
        this.request.positionIds = positionIds;
    }

    public void setStandbyVals(String standbyVals) {
        this.request.standbyVals = standbyVals;
    }

    /**
     * Null or empty input is ignored and any earlier value stays in place; setModuleVideoIcon
     * follows the same rule.
     */
    public void setModuleVideo(String moduleVideo) {
        if (TextUtils.isEmpty(moduleVideo)) {
            return;
        }
        this.request.moduleVideo = moduleVideo;
    }

    public void setModuleVideoIcon(String moduleVideoIcon) {
        if (TextUtils.isEmpty(moduleVideoIcon)) {
            return;
        }
        this.request.moduleVideoIcon = moduleVideoIcon;
    }

    @Override
    public String getMethod() {
        return "v4.archiveShare.addArchiveShareFromTool";
    }
}
