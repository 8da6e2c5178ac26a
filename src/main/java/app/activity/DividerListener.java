/*
 * Decides, for each adapter position, whether a divider is drawn for that row of the given
 * RecyclerView.
 */
package app.activity;

import androidx.recyclerview.widget.RecyclerView;

public interface DividerListener {
    boolean shouldDrawDivider(int position, RecyclerView recyclerView);
}
