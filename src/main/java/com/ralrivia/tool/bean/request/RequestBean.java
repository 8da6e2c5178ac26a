/*
 * Carries, in one flat object, every parameter that any API call may send. Each field is written
 * to JSON under the name in its annotation. Apart from source, all fields are strings, so numbers
 * such as pages and sizes travel as text, and a field left unset stays null.
 */
package com.ralrivia.tool.bean.request;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The parameters a request sends, under their API names. Only the ones set are signed and sent.
 */
public class RequestBean {
    @JSONField(name = "toolId")
    public String toolId;
    @JSONField(name = "userId")
    public String userId;
    @JSONField(name = "id")
    public String id;
    @JSONField(name = "page")
    public String page;
    /**
     * The JSON key is page_size in snake case, unlike the camel-case keys around it, so a rename
     * of the field must keep this annotation.
     */
    @JSONField(name = "page_size")
    public String page_size;
    @JSONField(name = "categoryId")
    public String categoryId;
    @JSONField(name = "keyword")
    public String keyword;
    @JSONField(name = "ordering")
    public String ordering;
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "topFlag")
    public String topFlag;
    @JSONField(name = "packageName")
    public String packageName;
    @JSONField(name = "commonToolId")
    public String commonToolId;
    @JSONField(name = "modulePath")
    public String modulePath;
    @JSONField(name = "archiveFile")
    public String archiveFile;
    /**
     * The size is a string here too, so a caller formats the byte count as text before setting it.
     */
    @JSONField(name = "archiveSize")
    public String archiveSize;
    @JSONField(name = "archiveName")
    public String archiveName;
    @JSONField(name = "categoryIds")
    public String categoryIds;
    @JSONField(name = "description")
    public String description;
    @JSONField(name = "versionCode")
    public String versionCode;
    @JSONField(name = "versionName")
    public String versionName;
    @JSONField(name = "appName")
    public String appName;
    @JSONField(name = "singletonType")
    public String singletonType;
    @JSONField(name = "archivePic")
    public String archivePic;
    @JSONField(name = "positionIds")
    public String positionIds;
    @JSONField(name = "standbyVals")
    public String standbyVals;
    @JSONField(name = "moduleVideo")
    public String moduleVideo;
    @JSONField(name = "moduleVideoIcon")
    public String moduleVideoIcon;
    /**
     * 0 is "not set" and is still sent; 8 marks a download report.
     */
    @JSONField(name = "source")
    public int source;
}
