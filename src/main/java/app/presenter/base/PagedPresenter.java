/*
 * Keeps currentPage, totalPages and totalCount, and relays each load result to the model, which it
 * casts to PagedModel. Two ResponseDispatchers feed it: pagedCallback for ArrayDataBean pages and
 * listCallback for plain lists. In both, onFinish stores paging state and goes through onLoadMore,
 * while onSuccess is routed to onLoadFailure. Both paths end in onLoadSuccess, which clears
 * reloading, and all results are dropped while the activity is null or finishing.
 */
package app.presenter.base;

import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.model.base.PagedModel;
import app.net.callback.ResponseDispatcher;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页Presenter
 *
 * @param <IModelImp> 模型类型
 * @param <T> 列表项类型
 *
 * 对list或者ArrayData返回与接收的操作
 */
public class PagedPresenter<IModelImp extends PagedModel, T> extends BaseListPresenter<IModelImp> implements PagedModel<T> {

    private static final String TAG = "c";
    public boolean enabled = true;

    public int currentPage = 1;
    public int totalPages = 1;
    public int totalCount = 0;


    public int getTotalCount() {
        return totalCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        // A total of zero is clamped to 1 and written back, so an empty result still reports one
        // page.
        if (totalPages == 0) {
            totalPages = 1;
        }
        return totalPages;
    }

    /**
     * For example, currentPage 2 of 5 gives true; after a response reporting page 5 of 5 it gives
     * false.
     */
    public boolean hasMorePages() {
        return currentPage < totalPages;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    @Override
    public void onLoadMore() {
        // loadPage in this class ignores the page number and calls onLoadData only when needsLoad
        // is true.
        loadPage(currentPage + 1);
    }

    /**
     * Goes through pagedCallback.onSuccess, which swaps in the current paging values and reports
     * via onLoadFailure; the message stays on the response.
     */
    public void onLoadError(String msg) {
        ResponseBean<ArrayDataBean<T>> response = new ResponseBean<>();
        response.msg = msg;
        pagedCallback.onSuccess(response);
    }

    public void onListLoaded(List<T> list) {
        pagedCallback.onFinish(new ResponseBean.Builder<T>().setList(list).build());
    }

    public void loadPage(int page) {
        if (needsLoad()) {
            onLoadData();
        }
    }

    @Override
    public void loadIfNeeded() {
        try {
            // In-flight requests are silenced first; any exception becomes onLoadError with an
            // empty message.
            Logger.e(TAG, "lazyLoad", "loadData");
            cancelTasks();
            loadPage(1);
        } catch (Exception e) {
            onLoadError("");
        }
    }

    public ResponseDispatcher<List<T>> listCallback = new ResponseDispatcher<List<T>>() {
        @Override
        public void onSuccess(ResponseBean<List<T>> response) {
            // Paging is reset to page 1 of 1 with no items before the list is reported through
            // onLoadFailure.
            currentPage = 1;
            totalPages = 1;
            totalCount = 0;
            onLoadFailure(new ResponseBean.Builder<T>()
                    .setList(response.data)
                    .setCurrentPage(currentPage)
                    .setTotalCount(totalCount)
                    .setTotalPages(totalPages)
                    .build());
        }

        @Override
        public void onError(ResponseBean<List<T>> response) {
            // The superclass handles the error; reloading is then cleared.
            super.onError(response);
            reloading = false;
        }

        @Override
        public void onStart() {
            super.onStart();

            onRequestStart();
        }

        @Override
        public void onFinish(ResponseBean<List<T>> response) {
            super.onFinish(response);
            currentPage = response.curPage;
            totalPages = response.totalPages;
            if (response.data == null) {
                response.data = new ArrayList<>();
            }
            totalPages = response.totalPages;
            // Null data has just become an empty list. totalCount is this response's item count,
            // not a server total, so 16 items give 16.
            totalCount = response.data.size();
            onLoadMore(new ResponseBean.Builder<T>()
                    .setList(response.data)
                    .setCurrentPage(currentPage)
                    .setTotalCount(totalCount)
                    .setTotalPages(totalPages)
                    .build(), reloading);
        }
    };

    public ResponseDispatcher<ArrayDataBean<T>> pagedCallback = new ResponseDispatcher<ArrayDataBean<T>>() {
        @Override
        public void onSuccess(ResponseBean<ArrayDataBean<T>> response) {
            // Incoming data is discarded and replaced by the current paging fields, so the model
            // sees the page state from before this request.
            response.data = new ArrayDataBean();
            response.data.curr_page = currentPage;
            response.data.total_page = totalPages;
            response.data.total = totalCount;
            onLoadFailure(response);
        }

        @Override
        public void onError(ResponseBean<ArrayDataBean<T>> response) {
            super.onError(response);
            reloading = false;
        }

        @Override
        public void onStart() {
            super.onStart();
            onRequestStart();
        }

        @Override
        public void onFinish(ResponseBean<ArrayDataBean<T>> response) {
            super.onFinish(response);
            // Expects response.data to be non-null; its paging values overwrite the fields before
            // onLoadMore runs.
            currentPage = response.data.curr_page;
            totalPages = response.data.total_page;
            totalCount = response.data.total;
            onLoadMore(response, reloading);
        }
    };

    @Override
    public void onRequestStart() {
        ((PagedModel) model).onRequestStart();
    }

    @Override
    public void onLoadSuccess(ResponseBean<ArrayDataBean<T>> response) {
        // When a result is dropped here, reloading keeps its value.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((PagedModel) model).onLoadSuccess(response);
        reloading = false;
    }

    @Override

    public void onLoadFailure(ResponseBean<ArrayDataBean<T>> response) {

        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Data is replaced again by a bean carrying only curr_page, so the totals set in
        // pagedCallback.onSuccess are not passed on.
        response.data = new ArrayDataBean();
        response.data.curr_page = currentPage;
        ((PagedModel) model).onLoadFailure(response);
        // onLoadSuccess runs after the model callback and clears reloading.
        onLoadSuccess(response);
    }

    @Override
    public void onLoadMore(ResponseBean<ArrayDataBean<T>> response, boolean reloading) {
        // The model gets onLoadMore with the reloading flag, then onLoadSuccess with the same
        // response.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ((PagedModel) model).onLoadMore(response, reloading);
        onLoadSuccess(response);
    }
}
