/*
 * Generic over the item type; every page arrives wrapped as a ResponseBean holding an
 * ArrayDataBean of that type, and the same type reaches every callback.
 */
package app.model.base;

import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

/**
 * A view that shows a paged list.
 */
public interface PagedModel<T> extends BaseModel {
    /**
     * After every delivered page or failure.
     */
    void onLoadSuccess(ResponseBean<ArrayDataBean<T>> response);

    void onLoadFailure(ResponseBean<ArrayDataBean<T>> response);

    /**
     * A page arrived; the flag is whether the list is being reloaded.
     */
    void onLoadMore(ResponseBean<ArrayDataBean<T>> response, boolean reloading);

    void onRequestStart();
}
