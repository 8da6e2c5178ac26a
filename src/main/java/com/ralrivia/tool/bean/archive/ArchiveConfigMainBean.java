/*
 * Holds a per-game archive configuration that fastjson fills from JSON keys, and turns its integer
 * flags into booleans. Only encFlag 1 means encrypted, and only redirecteGameFile 1 means
 * redirect. shareFlag starts as enabled, so sharing stays on when the key is absent.
 */
package com.ralrivia.tool.bean.archive;

import com.alibaba.fastjson.annotation.JSONField;

public class ArchiveConfigMainBean {
    public static final int TYPE_SHARE_UNABLE = 0;
    public static final int TYPE_SHARE_ENABLE = 1;

    @JSONField(name = "packageName")
    public String packageName;

    @JSONField(name = "versionCode")
    public int versionCode;

    @JSONField(name = "appName")
    public String appName;

    @JSONField(name = "sign")
    public String sign;

    @JSONField(name = "staticConfigUrl")
    public String configUrl;

    @JSONField(name = "minVersionCode")
    public int minVersionCode;

    @JSONField(name = "versionName")
    public String versionName;

    @JSONField(name = "encFlag")
    public int encFlag;

    @JSONField(name = "shareFlag")
    public int shareFlag = TYPE_SHARE_ENABLE;

    @JSONField(name = "redirecteGameFile")
    public int redirecteGameFile;


    public String getConfigUrl() {
        return configUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Splits the comma-separated sign string. For example, "a,b" gives two entries, and
     * String.split drops trailing empty entries.
     */
    public String[] getSignList() {
        return sign.split(",");
    }

    public boolean isNeedRedirectSDCard() {
        return redirecteGameFile == 1;
    }

    public boolean isVsLimitFlag() {
        return false;
    }

    public boolean isEncrypt() {
        return encFlag == 1;
    }

    public boolean isShareEnable() {
        return TYPE_SHARE_ENABLE == shareFlag;
    }
}
