/*
 * Wraps each non-null image drawable in a RippleDrawable, so the image shows touch feedback; null
 * clears the image.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.widget.ImageView;

import app.resource.ColorPalette;
import app.resource.ThemeColors;

@SuppressLint("NewApi")
public class RippleImageView extends ImageView {
    public RippleImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // States and colours pair by index, so rippleStates and colorArray must match in length.
        super.setImageDrawable(drawable == null ? null : new RippleDrawable(
                new ColorStateList(ThemeColors.rippleStates, ColorPalette.colorArray), drawable, null));
    }
}
