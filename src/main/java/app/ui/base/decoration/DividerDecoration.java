/*
 * Decides, per adapter position, whether a row gets a divider. It then reserves that many pixels
 * under the row in getItemOffsets and paints a rectangle of that height and colour in the reserved
 * gap in onDraw. The type set through the builder picks the rule. Both style and rule adapters are
 * ItemDecorationAdapter instances: the style one gives size and colour, and the rule one says
 * which rows qualify.
 */
package app.ui.base.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.DividerListener;
import app.ui.base.ListRecyclerView;

/**
 * Draws a line under list rows. With the full type every row gets one; otherwise a row gets one
 * when the adapter or the list's divider listener asks for it. Footers never do.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private static final int TYPE_NONE = 0;
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_FULL = 2;
    private static final int TYPE_CUSTOM = 3;

    private final Paint paint = new Paint();
    /**
     * Supplies size and colour. It is read whenever draws returns true, so any builder that sets a
     * non-none type must give one, and the type setters always do.
     */
    private ItemDecorationAdapter styleAdapter;
    private ItemDecorationAdapter ruleAdapter;
    /**
     * Stays none unless a type setter is called on the builder, in which case no row gets a
     * divider.
     */
    private int type = TYPE_NONE;

    private DividerDecoration() {
    }

    private boolean draws(int position, RecyclerView parent) {
        // Rows being removed have no adapter position, and footers never get a divider, whatever
        // the type.
        if (position == RecyclerView.NO_POSITION
                || (parent instanceof ListRecyclerView && ((ListRecyclerView) parent).isFooter(position))) {
            return false;
        }
        if (type == TYPE_FULL) {
            return true;
        }
        if (type == TYPE_NONE) {
            return false;
        }
        // Default and custom types behave the same here: a row gets a line if either the rule
        // adapter or the list's divider listener says so.
        DividerListener listener = parent instanceof ListRecyclerView ? ((ListRecyclerView) parent).getDividerListener() : null;
        return (ruleAdapter != null && ruleAdapter.shouldDrawDivider(position, parent))
                || (listener != null && listener.shouldDrawDivider(position, parent));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only bottom space is reserved, and only for rows that draw, so offsets and painting
        // always agree on the same rows.
        outRect.set(0, 0, 0, draws(position, parent) ? styleAdapter.getDividerSize(position, parent) : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (draws(position, parent)) {
                paint.setColor(styleAdapter.getDividerColor(position, parent));
                // Fills the gap that getItemOffsets left under the child, spanning the child's
                // width, with the same size from the style adapter.
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + styleAdapter.getDividerSize(position, parent), paint);
            }
        }
    }

    public static class Builder {
        /**
         * The builder fills one instance directly, so build() returns that same object each time.
         */
        private final DividerDecoration decoration = new DividerDecoration();

        public Builder(Context context) {
        }

        /**
         * Size and colour of the lines.
         */
        public Builder setBaseAdapter(ItemDecorationAdapter adapter) {
            decoration.styleAdapter = adapter;
            return this;
        }

        /**
         * Which rows get a line.
         */
        public Builder setDividerAdapter(ItemDecorationAdapter adapter) {
            decoration.ruleAdapter = adapter;
            return this;
        }

        public Builder setCustomAdapter(ItemDecorationAdapter adapter) {
            // Same as setDividerAdapter.
            return setDividerAdapter(adapter);
        }

        public Builder setDefaultType(ItemDecorationAdapter adapter) {
            decoration.type = TYPE_DEFAULT;
            return setBaseAdapter(adapter);
        }

        public Builder setFullType(ItemDecorationAdapter adapter) {
            decoration.type = TYPE_FULL;
            return setBaseAdapter(adapter);
        }

        public Builder setCustomType(ItemDecorationAdapter adapter) {
            decoration.type = TYPE_CUSTOM;
            return setBaseAdapter(adapter);
        }

        public DividerDecoration build() {
            return decoration;
        }
    }
}
