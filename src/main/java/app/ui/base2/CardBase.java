/*
 * Shows its children in a frame with a rounded, coloured background. Its outline is clipped, so
 * children are cut to the rounded shape, and depth comes from the view's own elevation.
 */
package app.ui.base2;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

/**
 * A card: a frame with a rounded background and an elevation.
 */
public class CardBase extends FrameLayout {
    private final GradientDrawable background = new GradientDrawable();

    public CardBase(Context context) {
        super(context);
        setBackground(background);
        // Clips children to the background's rounded outline, so content does not spill past the
        // corners.
        setClipToOutline(true);
    }

    public void setCardBackgroundColor(int color) {
        background.setColor(color);
    }

    public void setRadius(float radius) {
        background.setCornerRadius(radius);
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    /**
     * Elevation is drawn by the platform, which needs no room reserved for the shadow.
     */
    public void setMaxCardElevation(float elevation) {
    }
}
