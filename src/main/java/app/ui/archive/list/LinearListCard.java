/*
 * Supplies a vertical layout manager for the list cards and loads the next page when the last item
 * becomes completely visible. A positive span count switches to a GridLayoutManager. Otherwise a
 * LinearLayoutManager is used whose smooth scrolls cap the distance used to work out scroll time.
 */
package app.ui.archive.list;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.data.DataItem;
import app.presenter.base.PagedPresenter;

public abstract class LinearListCard<Presenter extends PagedPresenter, T extends DataItem> extends BaseListCard<Presenter, T, LinearLayoutManager> {
    @Override
    public void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
        // hasMore gates paging, and loadMoreIfNeeded drops calls while a page is loading. For
        // example, with 20 adapter items the load starts once position 19 is fully visible.
        if (hasMore && layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
            loadMoreIfNeeded();
        }
    }

    public LinearListCard(Context context) {
        super(context);
    }

    @Override
    public int getOrientation() {
        return RecyclerView.VERTICAL;
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public int getSpanCount() {
        return 0;
    }

    @Override
    public LinearLayoutManager getLayoutManager() {
        // The first call comes from the BaseListCard constructor while layoutManager is still
        // null; later calls return that same instance.
        if (layoutManager != null) {
            return layoutManager;
        }
        if (getSpanCount() > 0) {
            // GridLayoutManager extends LinearLayoutManager, so it fits the card's Manager type.
            return new GridLayoutManager(context, getSpanCount(), getOrientation(), false) {

                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                    super.smoothScrollToPosition(recyclerView, state, position);
                }
            };
        }
        return new LinearLayoutManager(context, getOrientation(), false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    // Exceptions from the layout pass are printed and not rethrown.
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
                    @Override
                    public int calculateTimeForScrolling(int dx) {
                        // Distances over 3000 px are timed as 3000 px, so a far target takes no
                        // longer to reach than a 3000 px scroll would.
                        if (dx > 3000) {
                            dx = 3000;
                        }
                        return super.calculateTimeForScrolling(dx);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The direction comes from the card's layoutManager field, which holds
                        // this same manager once construction is done.
                        return layoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
    }


}
