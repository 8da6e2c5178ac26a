/*
 * Scrolls its single child row horizontally; it adds only a code-only constructor.
 */
package app.ui.widget;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a row of tabs sideways.
 */
public class ScrollTabContainer extends HorizontalScrollView {
    public ScrollTabContainer(Context context) {
        super(context);
    }
}
