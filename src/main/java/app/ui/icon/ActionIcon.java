/*
 * Makes an icon that keeps its own size and sits centred rather than being scaled to fit.
 */
package app.ui.icon;

import android.content.Context;
import android.widget.ImageView;

import app.ui.widget.RippleImageView;

/**
 * A tappable icon, centred in its bounds.
 */
public class ActionIcon extends RippleImageView {
    public ActionIcon(Context context) {
        super(context);
        setScaleType(ImageView.ScaleType.CENTER);
    }
}
