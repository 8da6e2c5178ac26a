/*
 * Wraps whatever adapter it is given in a FooterAdapter that appends the registered footer views
 * after the real items. The inner adapter keeps its own positions, because footers come last, and
 * its change events are forwarded unchanged. Footer positions get negative view types, so the
 * recycler never hands a footer holder to the inner adapter. isFooter is also used by
 * DividerDecoration to skip footers. The divider listener is only stored here, for decorations to
 * read.
 */
package app.ui.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.DividerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that can show views after its items (footers) and asks a listener where to draw
 * dividers.
 */
public class ListRecyclerView extends RecyclerView {
    /**
     * Shared by every FooterAdapter this view creates, so footers added before setAdapter also
     * appear once an adapter is set.
     */
    private final List<View> footers = new ArrayList<>();
    private DividerListener dividerListener;
    private FooterAdapter footerAdapter;

    public ListRecyclerView(Context context) {
        super(context);
    }

    public void setOnDividerDecorationListener(DividerListener listener) {
        this.dividerListener = listener;
    }

    public DividerListener getDividerListener() {
        return dividerListener;
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        if (footerAdapter != null) {
            // After the add, the new footer is the last position, getItemCount() - 1, so only that
            // row is inserted.
            footerAdapter.notifyItemInserted(footerAdapter.getItemCount() - 1);
        }
    }

    public void clearItemDecorations() {
        // Removes from index 0 until none are left, because each removal shifts the remaining
        // decorations down.
        while (getItemDecorationCount() > 0) {
            removeItemDecorationAt(0);
        }
    }

    /**
     * True for the positions the footers take after the items.
     */
    public boolean isFooter(int position) {
        // With no adapter set nothing counts as a footer. Otherwise any position at or past the
        // inner item count is one: with 5 items, positions 5 and up.
        return footerAdapter != null && position >= footerAdapter.inner.getItemCount();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Each call wraps the new adapter in a fresh FooterAdapter, which registers its own
        // observer on it. Null clears both the wrapper and the list's adapter.
        footerAdapter = adapter == null ? null : new FooterAdapter(adapter);
        super.setAdapter(footerAdapter);
    }

    /**
     * The items of the given adapter followed by the footers; footer view types are negative.
     */
    private class FooterAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> inner;

        @SuppressWarnings("unchecked")
        FooterAdapter(Adapter adapter) {
            inner = adapter;
            // Inner positions equal outer positions because footers follow the items, so range
            // events are forwarded with the same numbers.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // A move is reported as a full change rather than a range move.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            int items = inner.getItemCount();
            // Footer k gets type -1 - k. With 3 items, position 4 is footer 1, so its type is -2.
            // Inner view types must therefore stay non-negative to avoid clashing.
            return position < items ? inner.getItemViewType(position) : -1 - (position - items);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType < 0) {
                // Reverses the type mapping: type -2 gives index 1.
                View footer = footers.get(-1 - viewType);
                // A view can have only one parent, so the footer is detached from any earlier list
                // before it is handed to a new holder.
                if (footer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) footer.getParent()).removeView(footer);
                }
                // Full width and content height, replacing whatever params the footer had in its
                // former parent.
                footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(footer) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Footers are bound once when created and are not rebound here.
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }
    }
}
