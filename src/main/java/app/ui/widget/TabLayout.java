/*
 * Turns every added child into a tab through onViewAdded, so no separate registration call is
 * needed. A tap marks only that child as selected and then reports both the new position and the
 * position that was selected before.
 */
package app.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs of which one is selected. A tap selects the tab and tells the listener.
 */
public class TabLayout extends LinearLayout {
    private OnItemClickListener listener;
    /**
     * -1 means no tab selected yet, which is what the first tap reports as previous.
     */
    private int selected = -1;

    public interface OnItemClickListener {
        /**
         * previous is the position that was selected before, or -1.
         */
        void onItemClick(View view, int position, Integer previous);
    }

    public TabLayout(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any click listener already set on the child is replaced.
        child.setOnClickListener(v -> {
            // Looked up at tap time, so the position follows any later reordering or removal of
            // children.
            int position = indexOfChild(v);
            // Captured before setSelectView overwrites it, so the listener gets the old value.
            int previous = selected;
            setSelectView(position);
            if (listener != null) {
                listener.onItemClick(v, position, previous);
            }
        });
    }

    /**
     * Selects the tab at the position and unselects the others.
     */
    public void setSelectView(int position) {
        // Does not call the listener, so selecting from code is silent. A position outside the
        // children unselects every tab.
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
