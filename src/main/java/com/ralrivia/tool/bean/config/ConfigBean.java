/*
 * Holds the tool's remote configuration as parsed by fastjson: display text and media, package and
 * download details, trial limits, upload and category limits, and feature switches. Most fields
 * map one JSON key directly. A few helpers turn integer flags into booleans or render HTML tips as
 * styled text. Several fields keep their defaults when the JSON omits the key: download-count
 * trials, a trial duration of 600, a 10 MiB per-picture limit, needRestart true and restartSwitch
 * 0.
 */
package com.ralrivia.tool.bean.config;

import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.storage.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ConfigBean extends BaseBean {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "appRedirectUrl")
    public String mAppRedirectUrl;

    /**
     * Boxed Long fields here and below stay null when the key is missing, unlike int and long
     * fields, which read 0.
     */
    @JSONField(name = "gameId")
    public Long mGameId;


    @JSONField(name = "toolName")
    public String toolName;

    @JSONField(name = "summary")
    public String mSummary;

    @JSONField(name = "bannerVideoStaticUrl")
    public String video;

    @JSONField(name = "bannerStaticUrl")
    public String cover;

    @JSONField(name = "goCcplayUrl")
    public String goCcplayUrl;

    @JSONField(name = "archiveFeedbackEmail")
    public String feedbackEmail;//功能反馈邮箱

    @JSONField(name = "archiveFeedbackTips")
    public String feedbackContent;//功能反馈描述

    @JSONField(name = "versionCode")
    public int versionCode;

    @JSONField(name = "packageName")
    public String packageName;

    @JSONField(name = "packageId")
    public int packageId;

    @JSONField(name = "packageIcon")
    public String packageIcon;

    @JSONField(name = "downloadUrl")
    public String downloadUrl;

    @JSONField(name = "downloadSize")
    public long downloadSize;

    @JSONField(name = "packageGfTitle")
    public String packageTitle;

    public static final int LIMIT_DESCRIPTION_MAX_LENGTH = 100; //描述上限
    public static final int LIMIT_LIST_TEXT_DISPLAY_LENGTH = 100; //列表中文字显示的上限
    public static final int MAX_UPLOAD_PIC_SIZE = 6;//上传图片上线

    /**
     * 试用限制类型：1 按下载次数限制，2 按时长限制
     */
    @JSONField(name = "trialLimitFlag")
    public int trialDurationLimitFlag = 1;

    @JSONField(name = "trialDurationLimit")
    public long trialDuration = EXPE_DEFAULT_DURATION;//试用限制时长，默认 600

    @JSONField(name = "trialTimesLimit")
    public int trialDownloadLimit;//试用限制 下载次数


    @JSONField(name = "supportPackageNames")
    public String supportGamePackages;//支持的游戏

    /**
     * Equals 600, from 60 times 10. It is declared after the field that uses it, but as a
     * compile-time constant its value is already in place for that initializer.
     */
    private static final long EXPE_DEFAULT_DURATION = 60 * 10;

    /**
     * Equals 10,485,760 bytes, from 10 × 1024 × 1024, or 10 MiB. The int product fits without
     * overflow before it is widened to long.
     */
    private static final long PIC_PER_SIZE_LIMIT_DEFAULT = 1024 * 1024 * 10;
    @JSONField(name = "picLimitSize")
    public long picSizeLimit = PIC_PER_SIZE_LIMIT_DEFAULT;//单图大小限制

    @JSONField(name = "staticIconUrl")
    public String mStaticIconUrl;

    @JSONField(name = "versionCheckType")
    public Long mVersionCheckType;

    @JSONField(name = "versionCheckType")
    public int versionCheckType;

    @JSONField(name = "titleLengthLimit")
    public int mTitleLengthLimit;

    @JSONField(name = "hasCopyAbilityContent")
    public Long mHasCopyAbilityContent;

    @JSONField(name = "hasUploadAbilityContent")
    public Long mHasUploadAbilityContent;

    @JSONField(name = "verticalLineMin")
    public Long mVerticalLineMin;

    @JSONField(name = "contentListStyle")
    public Long mContentListStyle;

    @JSONField(name = "contentUploadButtonName")
    public String mContentUploadButtonName;

    @JSONField(name = "contentModuleName")
    public String mContentModuleName;

    @JSONField(name = "hasUploadAbilityArchive")
    public int mHasUploadAbilityArchive;

    @JSONField(name = "archiveUseMode")
    public Long mArchiveUseMode;

    @JSONField(name = "checkArchiveSdk")
    public Long mCheckArchiveSdk;

    @JSONField(name = "archiveSdkCheckTips")
    public String mArchiveSdkCheckTips;


    @JSONField(name = "archiveUploadButtonName")
    public String mArchiveUploadButtonName;


    @JSONField(name = "archiveMinVersionCode")
    public long minVersionCode;

    @JSONField(name = "supportLowVersion")
    public boolean supportLowVersion;

    @JSONField(name = "lowVersionTips")
    public String lowVersionTips;

    @JSONField(name = "sdkSwitch")
    public boolean sdkSwitch;

    @JSONField(name = "standbySwitch")
    public boolean standbySwitch;
    @JSONField(name = "categoryTotalLimit")
    public int mCategoryTotalLimit; //最大申请分类数量

    @JSONField(name = "openClaimArchive")
    public Long mOpenClaimArchive;

    @JSONField(name = "helpCenterUrl")
    public String helpCenterUrl;

    @JSONField(name = "helpCenterStatus")
    public boolean helpCenterStatus;

    /**
     * Defaults to true when the JSON omits the key.
     */
    @JSONField(name = "needRestart")
    public boolean needRestart = true;

    @JSONField(name = "archiveClaimButtonName")
    public String mArchiveClaimButtonName;

    @JSONField(name = "staticUserUploadExampleImg")
    public List<PhotoBean> mStaticUserUploadExampleImg;

    @JSONField(name = "appName")
    public String mAppName;

    /**
     * True for any non-empty cover URL, whether or not a video is also set.
     */
    public boolean hasCover() {
        return !TextUtils.isEmpty(cover);
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(video);
    }

    /**
     * Only mArchiveUploadType 2 enables choosing a file. The 0 left by a missing key disables it.
     */
    public boolean supportChooseFile() {
        return mArchiveUploadType == 2;
    }

    /**
     * Only delType 2 asks for deletion. Any other value, including the 0 left by a missing key,
     * keeps the file.
     */
    public boolean needDeleteArchiveFile() {
        return delType == 2;
    }

    /**
     * Returns the list field itself, which is null when the key was absent.
     */
    public ArrayList<PhotoBean> getExampleImg() {
        return staticModuleExampleImg;
    }

    /**
     * Upload is open only when mHasUploadAbilityArchive is exactly 1.
     */
    public boolean isUploadOpen() {
        return mHasUploadAbilityArchive == 1;
    }

    //false:计次 true:计时
    public boolean isExperienceTimeLimit() {
        // Flag 2 selects the time limit and flag 1 the download count. Any other value makes both
        // checks false.
        return trialDurationLimitFlag == 2;
    }

    public boolean isExperienceDownloadLimit() {
        return trialDurationLimitFlag == 1;
    }

    @JSONField(name = "archiveModuleName")
    public String mArchiveModuleName;

    @JSONField(name = "archiveUploadType")
    public int mArchiveUploadType;

    @JSONField(name = "delType")
    public int delType;

    /**
     * Left out when this bean is written to JSON, as is dstPackageInfo below.
     */
    @JSONField(serialize = false)
    public String srcPackageInfo;

    /**
     * Parses non-empty tips as HTML into styled text. Null or empty tips are returned unchanged.
     */
    public CharSequence getLowVersionTips() {
        if (!TextUtils.isEmpty(lowVersionTips)) {
            return Html.fromHtml(lowVersionTips);
        } else {
            return lowVersionTips;
        }
    }

    @JSONField(name = "standbyVals")
    public String standbyVals;

    @JSONField(name = "standbyValList")
    public List<PhotoBean> standbyValList;

    @JSONField(name = "staticDownloadUrl")
    public String mStaticDownloadUrl;

    @JSONField(name = "douyinUrl")
    public String mDouyinUrl;

    @JSONField(name = "checkStatusArchive")
    public Long mCheckStatusArchive;

    @JSONField(name = "archiveImportFozaTips")
    public String mArchiveImportFozaTips;

    @JSONField(name = "archivePathTips")
    public String mArchivePathTips;

    @JSONField(name = "archiveBannerContent")
    public String mArchiveBannerContent;

    @JSONField(name = "installerTips")
    public String installerTips;

    @JSONField(name = "archiveSupportPackageNames")
    public String mArchiveSupportPackageNames;

    @JSONField(name = "archiveDetailTips")
    public String mArchiveDetailTips;

    @JSONField(name = "standbyName")
    public String standbyName;

    @JSONField(name = "staticBanner")
    public String mStaticBanner;

    @JSONField(name = "staticBannerVideo")
    public String mStaticBannerVideo;

    @JSONField(name = "trialEndTips")
    public String trialEndTips;

    @JSONField(name = "checkStatusContent")
    public Long mCheckStatusContent;

    @JSONField(name = "staticHowToUseExampleImg")
    public List<PhotoBean> mStaticHowToUseExampleImg;

    @JSONField(name = "staticHowToGetExampleImg")
    public List<PhotoBean> mStaticHowToGetExampleImg;

    @JSONField(serialize = false)
    public String dstPackageInfo;

    @JSONField(name = "staticModuleExampleImg")
    public ArrayList<PhotoBean> staticModuleExampleImg;

    @JSONField(name = "restartSwitch")
    public int restartSwitch = 0;

    /**
     * The restart option shows only while restartSwitch is 0, which is also its default. Any other
     * value hides it.
     */
    public boolean isShowRestart() {
        return restartSwitch == 0;
    }

    public boolean isHelperCenterOpen() {
        return helpCenterStatus;
    }
}
