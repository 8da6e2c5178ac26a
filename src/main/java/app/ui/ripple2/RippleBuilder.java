/*
 * Builds a ripple from one colour over a transparent background, with a rounded white mask that
 * bounds where the ripple shows.
 */
package app.ui.ripple2;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

/**
 * Builds a pressed ripple of one colour over a transparent background.
 */
public class RippleBuilder {
    private final int color;

    public RippleBuilder(int color) {
        this.color = color;
    }

    /**
     * The ripple stays inside a rectangle with corners of the given radius.
     */
    public Drawable build(int radius) {
        GradientDrawable mask = new GradientDrawable();
        // Only the mask's shape matters, so any opaque colour works; white keeps it fully opaque.
        mask.setColor(0xFFFFFFFF);
        mask.setCornerRadius(radius);
        // The transparent content means nothing is drawn until the view is pressed.
        return new RippleDrawable(ColorStateList.valueOf(color), new ColorDrawable(0), mask);
    }
}
