/*
 * Holds the user-facing texts as public fields with built-in defaults, mapped to JSON by fastjson
 * annotations. A field with @JSONField(name=...) is read and written under that upper-case key, a
 * field with no annotation uses its own Java field name, and the two fields marked serialize =
 * false are left out when the bean is written. The defaults stay in place for any key missing from
 * the parsed JSON. Several texts are format patterns with %s or %d placeholders, and one carries
 * <br> tags.
 */
package com.ralrivia.tool.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class LanguageBean {
    /**
     * Only serialization is turned off; deserialize keeps its default, so JSON input can still set
     * this field.
     */
    @JSONField(serialize = false)
    public String mTextBox = "示例";
    /**
     * Holds a package name rather than display text, and like the field above it is left out of
     * serialized output.
     */
    @JSONField(serialize = false)
    public String mTextMarketPkg = "com.lion.market";
    /**
     * No annotation, so the JSON key is the field name mTextLoadingDataFail itself; mTextCancel
     * below works the same way.
     */
    public String mTextLoadingDataFail = "加载失败";
    @JSONField(name = "TEXT_DATA_NONE")
    public String mTextDataNone = "暂无数据";
    public String mTextCancel = "取消";

    @JSONField(name = "TEXT_NOTICE_ARCHIVE_DEL")
    public String mTextNoticeArchiveDel = "\"确认\"将删除该存档下载记录，删除后无法恢复，请确认是否继续操作";
    @JSONField(name = "TEXT_NOTICE_ARCHIVE_FILE_DEL")
    public String mTextNoticeArchiveFileDel = "\"确认\"将删除该存档下载记录、存档文件（游戏将加载不到该存档），删除后无法恢复，请确认是否继续操作？";
    @JSONField(name = "TEXT_NOTICE_ARCHIVE_FILE_ALL_DEL")
    public String mTextNoticeArchiveFileAllDel = "点击\"确认\"将清除该游戏所有数据（包括下载的模组和游戏数据），清除后无法恢复，请谨慎点击！";
    @JSONField(name = "TEXT_CONFIRM")
    public String mTextConfirm = "确认";
    @JSONField(name = "TEXT_CONFIRM_AND_RESTART")
    public String mTextConfirmAndRestart = "确认并重启";
    @JSONField(name = "SEARCH_HINT")
    public String searchHint = "搜索存档名称";
    @JSONField(name = "SEARCH_RESULT_NONE")
    public String searchResultNone = "No relevant data found";
    @JSONField(name = "HELP_CENTER")
    public String helpCenter = "使用教程";
    @JSONField(name = "TEXT_LOGIN")
    public String mTextLogin = "登录";
    @JSONField(name = "TEXT_LOGOUT")
    public String mTextLogout = "退出登录";
    @JSONField(name = "TEXT_UPLOAD")
    public String mTextUpload = "上传";
    @JSONField(name = "TEXT_UPLOADED")
    public String mTextUploaded = "我上传的";
    @JSONField(name = "TEXT_DOWNLOADED")
    public String mTextDownloaded = "我下载的";
    @JSONField(name = "TEXT_ARCHIVE_DETAILS")
    public String mTextArchiveDetails = "详情页";
    /**
     * Takes one string argument, placed before the fixed text; TEXT_ARCHIVE_DESC,
     * TEXT_ARCHIVE_CATOGERY and TEXT_ARCHIVE_POSITION follow the same pattern.
     */
    @JSONField(name = "TEXT_ARCHIVE_TITLE")
    public String mTextArchiveTitle = "%s名称";
    @JSONField(name = "TEXT_ARCHIVE_DESC")
    public String mTextArchiveDesc = "%s描述";
    @JSONField(name = "TEXT_OPTIONAL")
    public String mTextOptional = "选填";
    @JSONField(name = "TEXT_REQUIRED")
    public String mTextRequired = "必填";
    /**
     * Formatting with "abc" gives " (abc)", the leading space included, so the result can be
     * appended straight after another label.
     */
    @JSONField(name = "TEXT_BRACKETS")
    public String mTextBrackets = " (%s)";
    @JSONField(name = "TEXT_HINT_ARCHIVE_TITLE")
    public String mTextHintArchiveTitle = "不少于4个字，64字内";
    @JSONField(name = "TEXT_HINT_ARCHIVE_DESC")
    public String mTextHintArchiveDesc = "可以填写风格，推荐理由，特色等等（128字内）";
    @JSONField(name = "TEXT_ARCHIVE_CATOGERY")
    public String mTextArchiveCatogery = "%s分类";
    @JSONField(name = "TEXT_ARCHIVE_POSITION")
    public String mTextArchivePosition = "%s位置";
    /**
     * The JSON key is TEXT_REQUIRED_MOST, without the 3 in the field name; the %d placeholder
     * needs an integer argument.
     */
    @JSONField(name = "TEXT_REQUIRED_MOST")
    public String mTextRequiredMost3 = "必填，最多选择%d个";
    @JSONField(name = "TEXT_ARCHIVE_IMAGE_UPLOAD")
    public String mTextArchiveImageUp = "上传%s图片";
    @JSONField(name = "TEXT_CHOOSE_PHOTO")
    public String mTextChoosePhoto = "选择图片";
    /**
     * The three literals are joined into one string at compile time; its two %s placeholders are
     * filled in argument order, and the <br> tags act as line breaks only when the text is
     * rendered as HTML.
     */
    @JSONField(name = "TEXT_CHOOSE_PHOTO_INFO")
    public String mTextChoosePhotoInfo = "请注意上传相关的图片，这样才能被推荐；" +
            "<br>请上传png/jpg格式的图片，每张图限制不超过%s；" +
            "<br>最多上传%s张。";
    @JSONField(name = "TEXT_ARCHIVE_FILE_UPLOAD")
    public String mTextArchiveFileUp = "上传%s文件";
    @JSONField(name = "TEXT_ARCHIVE_FILE_UPLOAD_INFO")
    public String mTextArchiveFileUpInfo = "存档路径：xxx-xxx，如果上传失败，或者是网上下载的存档文件，请放到此目录下";
    @JSONField(name = "TEXT_CHOOSE_FILE")
    public String mTextChooseFile = "选择文件";
    @JSONField(name = "TEXT_VIDEO")
    public String mTextVideo = "视频";
    @JSONField(name = "TEXT_CHOOSE_VIDEO")
    public String mTextChooseVideo = "选择视频";
    @JSONField(name = "TEXT_SUMBIT")
    public String mTextSubmit = "提交";
    @JSONField(name = "TEXT_CHOOSE_FILE_INFO")
    public String mTextChooseFileInfo = "以下为游戏所有的模组文件，请选择要上传的文件";
    @JSONField(name = "TEXT_SELECT_ALL")
    public String mTextSelectAll = "全选";
    @JSONField(name = "TEXT_GO_SEARCH")
    public String mTextGoSearch = "去搜索";
    @JSONField(name = "TEXT_CLOSE")
    public String mTextClose = "关闭";
    @JSONField(name = "TEXT_DLG_TITLE")
    public String mTextDlgTitle = "温馨提示";
    @JSONField(name = "TEXT_DOWNLOADING")
    public String mTextDownloading = "下载中";
    @JSONField(name = "TEXT_ZIPPING")
    public String mTextZipping = "解压中";
    @JSONField(name = "TEXT_DELETE")
    public String mTextDelete = "删除";
    @JSONField(name = "TEXT_USE")
    public String mTextUse = "使用";
    @JSONField(name = "TEXT_DOWNLOAD")
    public String mTextDownload = "下载";
    @JSONField(name = "TEXT_DOWNLOAD_ARCHIVE")
    public String mTextDownloadArchive = "下载存档";
    @JSONField(name = "TEXT_TAKE_PHOTO")
    public String mTextTakePhoto = "拍照";
    @JSONField(name = "TEXT_SAVE_LOCAL")
    public String mTextSaveLocal = "保存到本地";
    @JSONField(name = "TEXT_SURE")
    public String mTextSure = "确定";
    /**
     * Needs an integer argument: formatting with 3 puts "(3)" right after the fixed text.
     */
    @JSONField(name = "TEXT_SURE_1")
    public String mTextSure1 = "确定(%d)";
    @JSONField(name = "TEXT_WATER_MARK")
    public String mTextWaterMark = "示例商店官网";
    @JSONField(name = "TEXT_CONFIRM_SUBMIT")
    public String mTextConfirmSubmit = "确认提交";
    @JSONField(name = "TEXT_MY_VIDEO")
    public String mTextMyVideo = "相册";
    @JSONField(name = "TEXT_MOST_CHOOSE")
    public String mMostChoose = "最多选择%d个分类";
    @JSONField(name = "TEXT_IGNORE_GO_ON")
    public String mIgnoreAndGoon = "忽略，继续下载";
    @JSONField(name = "TEXT_COMMON_LOWE_VERSION_TIPS")
    public String mCommonLoweVersionTips = "您当前游戏版本较低，可能无法使用该模组。请先升级游戏版本。";
    @JSONField(name = "TEXT_CONFIRM_EXIT_ACCOUNT")
    public String mTextConfirmExitAccount = "确认退出当前账号？";
    @JSONField(name = "TEXT_EXIT_ACCOUNT")
    public String mTextExitAccount = "退出账号";
    @JSONField(name = "TEXT_EXIT")
    public String mTextExit = "退出";
    @JSONField(name = "TEXT_KEEP_GOING")
    public String mTextKeepGoing = "继续发布";
    /**
     * Declared as CharSequence, while every other text field here is a String.
     */
    @JSONField(name = "TEXT_EXIT_NOTICE")
    public CharSequence mTextExitNotice = "当前有内容未发布，确认退出发布？";
    @JSONField(name = "TEXT_USE_ARCHIVE")
    public String mTextUseArchive = "使用存档";
    /**
     * Ends with two newline characters, so any text shown after it in the same view starts after a
     * blank line.
     */
    @JSONField(name = "TEXT_USE_ARCHIVE_NOTICES")
    public String mTextUseArchiveNotices = "使用存档后会需要退出游戏然后重新启动游戏，否则可能导致存档使用不成功或者游戏闪退~(使用存档退出游戏前请确保您已保存好本地的存档）\n\n";
    @JSONField(name = "TEXT_USE_ARCHIVE_NOTICES_1")
    public String mTextUseArchiveNotices1 = "注：如果存档末成功覆盖，请手动将游戏进程由后台关闭，再重新尝试使用。";


}
