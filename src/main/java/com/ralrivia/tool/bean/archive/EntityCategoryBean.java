/*
 * Carries one archive category parsed from JSON, together with paging and special category-id
 * constants, and can be copied.
 */
package com.ralrivia.tool.bean.archive;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class EntityCategoryBean implements Serializable, Cloneable {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "categoryId")
    public int categoryId;
    @JSONField(name = "categoryName")
    public String categoryName;

    @JSONField(name = "commonCategoryId")
    public int commonCategoryId;

    @JSONField(name = "shareArchiveId")
    public String shareArchiveId;

    public static final int PAGE_SIZE = 50;

    public static final int CATEGORY_RECOMMEND = -1;
    public static final int CATEGORY_ALL = -2;

    /**
     * Makes a shallow copy through Object.clone. The class implements Cloneable, so the catch is
     * not expected to run, but if it did the method would return null.
     */
    @Override
    public EntityCategoryBean clone() {
        EntityCategoryBean saveModel = null;
        try {
            saveModel = (EntityCategoryBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return saveModel;
    }
}
