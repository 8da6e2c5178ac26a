/*
 * Makes a grid that takes the height of all its rows instead of scrolling, so an outer scrolling
 * view can scroll it.
 */
package app.ui.widget;

import android.content.Context;
import android.widget.GridView;

/**
 * A grid that shows all its rows, for use inside a scrolling form.
 */
public class PhotoGridView extends GridView {
    public PhotoGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid report its full content height. Shifting right by
        // 2 keeps the value inside the size bits of a MeasureSpec, whose top two bits hold the
        // mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
