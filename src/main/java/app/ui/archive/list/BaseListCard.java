/*
 * Base for cards that host a RecyclerView with paged loading, plus a centred status text and a
 * spinner drawn over it. The presenter from createPresenter takes this card as its model and
 * reports back through onLoadMore, onLoadSuccess and onLoadFailure. onLoadMore either replaces
 * dataList (first page or reload) or appends to it, then notifies the adapter and shows or hides
 * the footer. Scrolling and footer taps call loadMoreIfNeeded, whose loadingMore flag blocks
 * further page requests until onLoadSuccess clears it. The status views switch among the spinner,
 * the empty text and a tappable failure text that retries through loadData.
 */
package app.ui.archive.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CheckResult;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.ui.base.BaseViewHolder;
import app.ui.base.EmptyStateView;
import app.ui.base.ItemAdapter;
import app.ui.base.LoadingDrawable;
import app.ui.base.ListRecyclerView;
import app.ui.base.decoration.DividerDecoration;
import app.ui.base.decoration.ItemDecorationAdapter;
import app.ui.base2.CardBase;
import ui.widget.TextDirectionView;
import app.activity.DividerListener;
import app.activity.ItemClickListener;
import app.data.DataItem;
import app.model.base.PagedModel;
import app.presenter.base.BasePresenter;
import app.presenter.base.PagedPresenter;
import app.resource.DrawableCache;
import app.resource.StringResources;
import app.ui.widget.FrameContainer;
import app.util.DensityUtil;
import app.util.Logger;
import app.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseListCard<Presenter extends PagedPresenter, T extends DataItem, Manager extends RecyclerView.LayoutManager> extends
        CardBase implements ItemClickListener<T>, DividerListener, PagedModel<T> {
    private static final String logTag = BaseListCard.class.getSimpleName();

    /**
     * Created on the first showFooter call and after that only shown or hidden. onLoadFailure
     * marks it failed, getNextData clears that mark, and a tap asks for the next page.
     */
    public EmptyStateView loadFailFooter = null;
    public List<T> dataList = new ArrayList<>();
    public Presenter presenter;
    public Handler handler = new Handler();
    public ItemAdapter<T> adapter;
    /**
     * Maps each holder key to the holder last bound for it, filled by cacheHolder. Subclasses use
     * it to rebind one row without refreshing the whole data set.
     */
    public HashMap<String, BaseViewHolder> holderMap = new HashMap<>();
    /**
     * True from the moment loadMoreIfNeeded asks for another page until onLoadSuccess. While it is
     * set, onLoadMore and onLoadFailure treat page 1 as an append rather than a first load.
     */
    public boolean loadingMore;
    public Context context;
    /**
     * Copied from presenter.hasMorePages after each onLoadMore; LinearListCard starts scroll
     * loading only while it is true.
     */
    public boolean hasMore;
    public Manager layoutManager = null;
    public ItemClickListener<T> itemClickListener = null;
    /**
     * Set by lazyLoad so the first load runs once; a first-page failure clears it so the next
     * lazyLoad tries again.
     */
    public boolean hasLoaded;
    private ListRecyclerView recyclerView;


    private TextView statusText;
    private ImageView progressView;
    private LoadingDrawable progressDrawable;

    private ItemDecorationAdapter decorationAdapter;

    /**
     * createPresenter and getLayoutManager are called from this constructor, before any subclass
     * field initializers have run, so overrides must not rely on subclass fields.
     */
    public BaseListCard(Context context) {
        super(context);
        this.context = context;
        // Transparent, flat card with a 3dp corner radius.
        this.setCardBackgroundColor(0);
        this.setRadius(DensityUtil.getInstance().dp(3));
        this.setCardElevation(0);
        this.setMaxCardElevation(0);
        FrameContainer contentView = new FrameContainer(context);
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.presenter = createPresenter();
        presenter.setModel(this);
        presenter.setHandler(handler);
        // The context is cast to Activity, so the card must be built with an Activity context; any
        // other Context throws ClassCastException.
        presenter.setActivity((Activity) context);
        presenter.onReload();
        // Children of the FrameLayout stack in the order they are added, so the status text and
        // then the spinner draw above the list.
        initRecyclerView(context, contentView);
        initLoadingView(context, contentView);
        initProgressView(context, contentView);

        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        setTextDirection(View.TEXT_DIRECTION_LOCALE);
    }

    private void initLoadingView(Context context, FrameLayout contentView) {
        statusText = new TextDirectionView(context);
        statusText.setTextSize(11);
        statusText.setTextColor(Color.WHITE);
        statusText.setGravity(Gravity.CENTER);
        statusText.setCompoundDrawablePadding(DensityUtil.getInstance().dp(7));
        statusText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // Tapping the status text retries a full load; setLoadingViewClickListener can replace
        // this handler.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseListCard.this.onRetryClick();
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentView.addView(statusText, params);
    }

    private void initProgressView(Context context, FrameLayout contentView) {
        int width = DensityUtil.getInstance().dp(32);
        progressDrawable = new LoadingDrawable();
        // The card acts as the drawable's callback, so each animation frame can invalidate the
        // card and redraw.
        progressDrawable.setCallback(this);
        progressDrawable.setSize(width);
        progressDrawable.setAnimating(true);
        progressView = new ImageView(context);
        progressView.setImageDrawable(progressDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER;
        contentView.addView(progressView, params);
    }

    private void initRecyclerView(Context context, FrameLayout contentView) {
        recyclerView = new ListRecyclerView(context);
        // Each bind records its holder in holderMap through cacheHolder. Creating holders and item
        // views and choosing view types are passed on to the card's abstract methods.
        adapter = new ItemAdapter<T>() {

            @Override
            public void bindItem(BaseViewHolder holder, T bean) {
                cacheHolder(holder, bean);
            }

            @Override
            public BaseViewHolder createViewHolder(View itemView, int index) {
                return BaseListCard.this.createHolder(itemView, index);
            }

            @Override
            public View createItemView(Context context, int index) {
                return BaseListCard.this.createItemView(context, index);
            }

            @Override
            public int getItemViewType(int position) {
                return BaseListCard.this.getItemType(position);
            }
        };
        adapter.setItems(dataList);
        adapter.setHandler(handler);
        adapter.setContext(context);
        adapter.setHolders(holderMap);
        adapter.setListener(this);

        //LayoutManager
        layoutManager = getLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setOnDividerDecorationListener(this);
        onRecyclerViewCreated(recyclerView);
        contentView.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initItemDecoration();
    }

    private void initItemDecoration() {
        // On this first call decorationAdapter is still null, so the base getItemDecorationAdapter
        // returns a new DefaultDividerAdapter unless a subclass overrides it.
        decorationAdapter = getItemDecorationAdapter();
        DividerDecoration.Builder builder = new DividerDecoration.Builder(context)
                .setBaseAdapter(decorationAdapter)
                .setDividerAdapter(decorationAdapter);
        // NONE matches no branch, so the builder keeps only the base and divider adapters.
        int decorationType = getDecorationType();
        if (decorationType == ShowState.DEFAULT) {
            builder.setDefaultType(decorationAdapter);
        } else if (decorationType == ShowState.FULL) {
            builder.setFullType(decorationAdapter);
        } else if (decorationType == ShowState.CUSTOM) {
            builder.setCustomType(decorationAdapter).setCustomAdapter(decorationAdapter);
        }
        // Clearing first leaves a single divider decoration on the list.
        recyclerView.clearItemDecorations();
        recyclerView.addItemDecoration(builder.build());
    }

    public void cacheHolder(BaseViewHolder holder, T bean) {
        // Beans with an empty or null key are not cached, so their rows cannot be rebound one by
        // one. Entries are only added or overwritten here, so a key keeps whichever holder it was
        // last bound to.
        String key = bean.getHolderMapKey();
        if (!TextUtils.isEmpty(key)) {
            holderMap.put(key, holder);
        }
    }

    public void showFooter() {
        if (loadFailFooter == null) {
            loadFailFooter = new EmptyStateView(getContext());
            loadFailFooter.setMinHeight(DensityUtil.getInstance().dp(40));
            loadFailFooter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseListCard.this.onFooterClick();
                }
            });
            recyclerView.addFooterView(loadFailFooter);
        } else {
            loadFailFooter.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
            progressDrawable.setAnimating(false);
        }
    }

    public void clearData() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        // With the list now empty, this shows the empty text.
        refreshEmptyState();
    }

    @Override
    public void onLoadSuccess(ResponseBean<ArrayDataBean<T>> data) {
        loadingMore = false;
    }

    @Override
    public void onLoadFailure(ResponseBean<ArrayDataBean<T>> data) {
        // A first-page failure with nothing shown gets the full retry text; if rows are already
        // there they stay and only the status is hidden. hasLoaded is reset so lazyLoad tries
        // again. Failures of later pages show in the footer instead.
        if (presenter.getCurrentPage() == 1 && !loadingMore) {
            if (dataList.isEmpty()) {
                showLoadFail();
            } else {
                hideStatus();
            }
            hasLoaded = false;
        } else {
            hideStatus();
            if (loadFailFooter != null) {
                loadFailFooter.setShowLoadFail(true);
            }
        }
    }

    @Override
    public void onLoadMore(ResponseBean<ArrayDataBean<T>> data, boolean success) {
        // && binds tighter than ||, so the list is replaced when the presenter is reloading, or
        // when it is on page 1 or below with no load-more pending; any other case appends.
        if (presenter.getReloading() || presenter.getCurrentPage() <= 1 && !loadingMore) {
            // clear first
            onBeforeReplace(data.data.list);
            boolean beforeEmpty = dataList.isEmpty();
            boolean afterEmpty = false;
            if (beforeEmpty) {
                // Runs before dataList is replaced, and only when the list was empty, for example
                // after loadData cleared it.
                onFirstDataLoaded(data.data.list);
            }
            dataList.clear();
            dataList.addAll(data.data.list);
            adapter.notifyDataSetChanged();

            //show empty view if empty data
            if (beforeEmpty || dataList.isEmpty()) {
                afterEmpty = true;
                refreshEmptyState();
            }

            if (!afterEmpty) hideStatus();
        } else {
            // append data
            onBeforeAppend(data.data.list);
            // add data
            int oldSize = dataList.size();
            dataList.addAll(data.data.list);
            int newSize = dataList.size();
            // Only the inserted positions are notified: 20 rows plus a page of 10 gives
            // notifyItemRangeInserted(20, 10), and an empty page notifies nothing.
            if (newSize > oldSize) {
                adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
            }
            hideStatus();
        }
        // hasMore is assigned inside the condition, then tested to show or hide the footer.
        if (hasMore = presenter.hasMorePages()) {
            showFooter();
        } else {
            hideFooter();
        }

    }

    public void hideFooter() {
        if (loadFailFooter != null) {
            loadFailFooter.setVisibility(View.GONE);
        }
    }

    public ItemDecorationAdapter getItemDecorationAdapter() {
        // Subclasses override this to choose the divider style, as DownloadListCard does.
        return decorationAdapter == null ? new DefaultDividerAdapter() : decorationAdapter;
    }

    public void getNextData() {
        // Clears the footer's failed state before the presenter requests the next page.
        if (loadFailFooter != null) {
            loadFailFooter.setVisibility(View.VISIBLE);
            loadFailFooter.setShowLoadFail(false);
        }

        presenter.onLoadMore();
    }

    public CharSequence getNoneText() {
        return StringResources.getInstance().getStrings().mTextDataNone;
    }

    public void hideStatus() {
        try {
            statusText.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
            progressDrawable.setAnimating(false);
        } catch (Exception ignored) {
        }
    }


    /**
     * Only the first call loads. hasLoaded is set even then, and only a first-page failure in
     * onLoadFailure clears it again.
     */
    public void lazyLoad() {
        Logger.debug(logTag, "lazyLoad", "mHasLoad", hasLoaded);
        if (!hasLoaded) {
            loadData();
        }
        hasLoaded = true;
    }

    public void loadData() {
        Logger.debug(logTag, "lazyLoad", "loadData");
        if (loadFailFooter != null) {
            loadFailFooter.setVisibility(View.GONE);
        }

        // Emptying the list before the request lets the next onLoadMore see an empty dataList, so
        // onFirstDataLoaded runs.
        dataList.clear();
        adapter.notifyDataSetChanged();

        showLoading();

        presenter.loadIfNeeded();
    }

    public void onFooterClick() {
        loadMoreIfNeeded();
    }

    /**
     * Stops the spinner animation, detaches the presenter and passes the handler that was given to
     * the presenter and adapter to ThreadUtil.removeAll.
     */
    public void release() {
        hideProgress();
        if (presenter != null) {
            presenter.onDetach();
        }
        ThreadUtil.removeAll(handler);
    }

    public void onRetryClick() {
        loadData();
    }

    @Override
    public void onItemClick(View v, int pos, T bean) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, pos, bean);
        }
    }

    public void loadMoreIfNeeded() {
        // Nothing is requested while the list is empty, so an empty or failed first page is
        // retried only through the status text, not through the footer or scrolling.
        if (dataList.isEmpty()) {
            return;
        }
        // loadingMore stays true until onLoadSuccess, so repeated scroll events while a page is in
        // flight send no more requests.
        if (!loadingMore) {
            loadingMore = true;

            getNextData();
        }
    }

    public void setItemClickListener(ItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the retry handler set in initLoadingView.
     */
    public void setLoadingViewClickListener(OnClickListener listener) {
        if (statusText != null) {
            statusText.setOnClickListener(listener);
        }
    }

    /**
     * Passes scroll events on to onScrollStateChange and onListScrolled, so subclasses need not
     * register their own listener.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            onScrollStateChange(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            onListScrolled(recyclerView, dx, dy);
        }
    };

    public void showLoadFail() {
        hideProgress();
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(StringResources.getInstance().getStrings().mTextLoadingDataFail);
            statusText.setClickable(true);
            // The touch listener returns false, so the touch is not consumed and the click still
            // reaches the retry handler.
            statusText.setOnTouchListener((v, event) -> false);
            statusText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableCache.getInstance().getDataFailIcon(), null, null);

        }
    }

    public void onRecyclerViewCreated(ListRecyclerView recyclerView) {
    }

    public void showLoading() {
        if (statusText != null) {
            statusText.setVisibility(View.INVISIBLE);
            // Not clickable while loading, so a tap cannot start a second load.
            statusText.setClickable(false);
        }
        if (progressView != null) {
            progressDrawable.setAnimating(true);
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshEmptyState() {
        if (BasePresenter.isNotEmptyList(dataList)) {
            hideStatus();
        } else {
            showEmpty();
        }
    }

    public void showEmpty() {
        hideProgress();
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getNoneText());
            // Unlike the failure text, the empty text does not retry when tapped.
            statusText.setClickable(false);

            statusText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableCache.getInstance().getNoDataIcon(), null, null);
        }
    }

    public abstract View createItemView(Context context, int index);

    public abstract BaseViewHolder createHolder(View itemView, int index);

    public abstract void onListScrolled(RecyclerView recyclerView, int dx, int dy);

    public abstract Presenter createPresenter();

    public abstract Manager getLayoutManager();

    /**
     * The default CUSTOM also installs the decoration adapter as the custom adapter.
     */
    @CheckResult
    public int getDecorationType() {
        return ShowState.CUSTOM;
    }

    public abstract int getOrientation();

    public abstract int getSpanCount();


    public void onBeforeAppend(List<T> dataArray) {

    }

    public void onBeforeReplace(List<T> dataArray) {

    }

    public void onFirstDataLoaded(List<T> dataArray) {

    }

    public void onScrollStateChange(RecyclerView recyclerView, int newState) {

    }

    @Override
    public boolean shouldDrawDivider(int currentPosition, RecyclerView recyclerView) {
        return false;
    }

    public int getItemType(int position) {
        return 0;
    }

    public class DefaultDividerAdapter extends ItemDecorationAdapter {
        @Override
        public int getDividerSize(int currentPosition, RecyclerView recyclerView) {
            // A half-dp line in opaque light grey.
            return DensityUtil.getInstance().dp(0.5f);
        }

        @Override
        public int getDividerColor(int currentPosition, RecyclerView recyclerView) {
            return 0xffeeeeee;
        }

    }

    public class FullDividerAdapter extends ItemDecorationAdapter {

        @Override
        public boolean shouldDrawDivider(int currentPosition, RecyclerView recyclerView) {
            return true;
        }

    }

    /**
     * Values that getDecorationType returns to pick the builder's type in initItemDecoration.
     */
    public static class ShowState {
        public static final int NONE = 0;
        public static final int DEFAULT = 1;
        public static final int FULL = 2;
        public static final int CUSTOM = 3;
    }
}
