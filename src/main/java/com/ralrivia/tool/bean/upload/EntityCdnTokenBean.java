/*
 * Plain holder parsed from JSON. Each field is bound to its annotation's key, so renaming a field
 * leaves the JSON binding unchanged.
 */
package com.ralrivia.tool.bean.upload;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Permission to upload to the cloud store: the token, the key prefix and the download domain.
 */
public class EntityCdnTokenBean {
    @JSONField(name = "uploadToken")
    public String uploadToken;

    @JSONField(name = "keyPrefix")
    public String keyPrefix;

    @JSONField(name = "domain")
    public String domain;
}
