/*
 * Rounded text view that adds nothing to RoundedView.
 */
package ui.tag;

import android.content.Context;

import ui.widget.RoundedView;

public class TagView extends RoundedView {

    public TagView(Context context) {
        super(context);
    }
}
