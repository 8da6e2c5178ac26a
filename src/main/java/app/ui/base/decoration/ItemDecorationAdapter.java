/*
 * Gives per-row divider answers to DividerDecoration. Subclasses override only what they need; by
 * default no row asks for a line, lines are 1 pixel, and a fixed opaque colour is used.
 */
package app.ui.base.decoration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Says where a list draws dividers, how thick and in what colour.
 */
public abstract class ItemDecorationAdapter {

    public boolean shouldDrawDivider(int position, RecyclerView recyclerView) {
        return false;
    }

    public int getDividerSize(int position, RecyclerView recyclerView) {
        return 1;
    }

    public int getDividerColor(int position, RecyclerView recyclerView) {
        return 0xFFEEEEEE;
    }
}
