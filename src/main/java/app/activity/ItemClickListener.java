/*
 * Reports a tap on a list row with its view, its adapter position and its item.
 */
package app.activity;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
