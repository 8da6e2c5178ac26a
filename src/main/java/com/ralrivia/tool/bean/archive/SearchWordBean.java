/*
 * Holds one suggested search word, mapped to the JSON key "word".
 */
package com.ralrivia.tool.bean.archive;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A word suggested for a search field.
 */
public class SearchWordBean {
    @JSONField(name = "word")
    public String word;
}
