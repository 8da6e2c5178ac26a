/*
 * Wraps FrameLayout with only a context constructor, so it is built in code.
 */
package app.ui.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A plain frame for stacking a page's parts.
 */
public class FrameContainer extends FrameLayout {
    public FrameContainer(Context context) {
        super(context);
    }
}
