/*
 * Lists shared archives for the current tool as EntityArchiveBean pages of 10. The list is
 * filtered by category, keyword, status, top flag and user, and ordered by the ordering value. The
 * constants hold status, ordering and type strings for the string setters, and both cache hooks
 * return false.
 */
package app.archive.share;

import android.text.TextUtils;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.config2.ConfigManager;
import app.net.callback.ListRequest;

public class ArchiveSelectRequest extends ListRequest<EntityArchiveBean> {
    public static final String STATUS_DRAFT = "draft";
    public static final String STATUS_REJECTED = "rejected";
    public static final String STATUS_PUBLISHED = "published";
    public static final String STATUS_UNPUBLISHED = "unpublished";
    public static final String STATUS_FAIL = "fail";
    /**
     * ORDERING_NEW and TYPE_NEW hold the same string, "new".
     */
    public static final String ORDERING_NEW = "new";
    public static final String ORDERING_HOT = "hot";
    public static final String STATUS_AUDIT = "audit";
    public static final String TYPE_NEW = "new";
    public static final String TYPE_TOP = "top";

    public ArchiveSelectRequest() {
        setPageSize(10);
        this.request.toolId = ConfigManager.getInstance().getConfigId();
    }

    /**
     * Zero or negative leaves categoryId unset rather than storing "0"; 5 is stored as "5".
     * setTopFlag uses the same rule.
     */
    public void setCategoryId(int categoryId) {
        if (categoryId > 0) {
            this.request.categoryId = String.valueOf(categoryId);
        }
    }

    /**
     * Null becomes the empty string, so after this call keyword is never null.
     */
    public void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            this.request.keyword = "";
        } else {
            this.request.keyword = keyword;
        }
    }

    public void setOrdering(String ordering) {
        this.request.ordering = ordering;
    }

    public void setStatus(String status) {
        this.request.status = status;
    }

    public void setTopFlag(int topFlag) {
        if (topFlag > 0) {
            this.request.topFlag = String.valueOf(topFlag);
        }
    }

    public void setUserId(String userId) {
        this.request.userId = userId;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isCacheOnly() {
        return false;
    }

    @Override
    public String getMethod() {
        return "v4.archiveShare.select4commonTool";
    }
}
