/*
 * Describes one shared archive parsed from JSON, extending a module item with size, dates, author,
 * publish status, pictures and categories. Several fields also accept an alternate JSON key
 * through fastjson, so two response shapes map onto the same bean. Derived values are computed on
 * demand. The download size falls back to Integer.MAX_VALUE, and the picture helpers cope with a
 * null list. The primary key is a hash of id and archive URL, cached in urlMd5.
 */
package com.ralrivia.tool.bean.archive;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralrivia.tool.bean.community.PhotoBean;
import com.ralrivia.tool.bean.resp.GameModuleItemBean;

import app.util.HashUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class EntityArchiveBean extends GameModuleItemBean implements Serializable {
    public static final String SEARCH_TYPE_NAME = "archiveName";
    public static final String SEARCH_TYPE_AUTHOR = "creator";

    public static final String YH_PKG = "jp.garud.ssimulator.shiba";
    public static final String TK_PKG = "com.tocaboca.tocalifeworld";
    public static final String YH_REQUEST_PKG = "sakura.tool";


    public static final int ENCRYPT = 1;
    public static final String PUBLISH_STATUS_DRAFT = "draft";//草稿
    public static final String PUBLISH_STATUS_PASS = "published";//发布
    public static final String PUBLISH_STATUS_FAIL = "rejected";//被驳回
    public static final String PUBLISH_STATUS_REMOVE = "unpublished";//下架

    /**
     * Cache for getPrimaryKey. It is left out when the bean is written to JSON, so a bean parsed
     * from that JSON computes it again.
     */
    @JSONField(serialize = false)
    private String urlMd5;

    @JSONField(name = "archiveFileSize", alternateNames = "archiveSize")
    public long archiveSize;

    @JSONField(name = "updateDateTimeMillis")
    public long updateDateTime;

    @JSONField(name = "archiveName")
    public String archiveName;

    @JSONField(name = "versionName")
    public String versionName;

    @JSONField(name = "categorys")
    public ArrayList<EntityCategoryBean> categoryList;

    /**
     * Returns true only when an installed package is given and its versionCode is lower than the
     * inherited versionCode. A null package gives false.
     */
    public boolean checkVersion(PackageInfo packageInfo) {
        return packageInfo != null && packageInfo.versionCode < versionCode;
    }

    public long getUpdateDateTime() {
        return updateDateTime;
    }

    @Override
    public long getTotalBytes() {
        // A zero or negative size becomes Integer.MAX_VALUE, so callers never see a non-positive
        // total. For example, 0 gives 2147483647.
        long result = archiveSize;
        if (result <= 0) {
            result = Integer.MAX_VALUE;
        }
        return result;
    }

    @JSONField(name = "archiveDescription", alternateNames = "description")
    public String moduleDescription;
    @JSONField(name = "staticArchiveFile", alternateNames = "staticArchiveUrl")
    public String archiveUrl;

    @JSONField(name = "creator", alternateNames = "nickName")
    public String userName;

    @JSONField(name = "creatorId", alternateNames = "userId")
    public String userId;

    /**
     * Starts as 1, encrypted, so an archive whose JSON omits the key counts as encrypted.
     */
    @JSONField(name = "encryptStatus")
    public int encryptStatus = 1;

    @JSONField(name = "status")
    public String publishStatus;

    @JSONField(name = "rejectReason")
    public String rejectReason;

    @JSONField(name = "staticModuleVideo")
    public String staticModuleVideo;

    @JSONField(name = "staticModuleVideoIcon")
    public String staticModuleVideoIcon;

    @JSONField(name = "singletonType")
    public int singletonType;

    @JSONField(name = "toolId")
    public int toolId;

    @JSONField(name = "standbyVals")
    public String standbyVals;

    @JSONField(name = "standbyValList")
    public ArrayList<PhotoBean> positions;

    @JSONField(name = "staticArchiveWatermarkPics", alternateNames = "staticWatermarkArchivePic")
    public ArrayList<PhotoBean> archivePicList;

    public int getPicTotal() {
        return archivePicList == null ? 0 : archivePicList.size();
    }

    /**
     * Returns the first picture's thumbnail, or an empty string when the list is null or empty.
     */
    public String getFirstPicThumbnail() {
        if (archivePicList != null && !archivePicList.isEmpty()) {
            return archivePicList.get(0).thumbnail;
        } else {
            return "";
        }
    }

    public boolean isEncrypt() {
        return encryptStatus == ENCRYPT;
    }

    /**
     * Unpublished or rejected archives count as forbidden. Draft, published and null do not.
     */
    public boolean isForbid() {
        return Objects.equals(publishStatus, PUBLISH_STATUS_REMOVE) || Objects.equals(publishStatus, PUBLISH_STATUS_FAIL);
    }

    @Override
    public String getHolderMapKey() {
        return getPrimaryKey();
    }

    /**
     * Computes the key once and caches it. When nothing is cached and archiveUrl is non-empty, it
     * hashes the id, an underscore and the URL; id 7 with url "u" hashes "7_u". With no URL it
     * returns the cached value, possibly null, and tries again on the next call.
     */
    public String getPrimaryKey() {
        if (!TextUtils.isEmpty(urlMd5)) {
            return urlMd5;
        }
        if (!TextUtils.isEmpty(archiveUrl)) {
            urlMd5 = HashUtil.hash(id + "_" + archiveUrl);
        }

        return urlMd5;
    }

    @Override
    public String getDownUrl() {
        return archiveUrl;
    }

    /**
     * Any singletonType other than 1 counts as multi-module, including the default 0 left by a
     * missing key.
     */
    public boolean isMultiModule() {
        return singletonType != MODULE_TYPE_SINGLE;
    }

    public static final int MODULE_TYPE_SINGLE = 1; // 单模块
    public static final int MODULE_TYPE_MUTIL = 2; // 多模块

}
