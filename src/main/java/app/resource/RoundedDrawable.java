/*
 * Paints a solid colour with rounded corners. In pill mode the corner radius is recomputed on
 * every bounds change, so the short ends stay half circles whatever size the view gives it.
 */
package app.resource;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

/**
 * A solid rounded rectangle; as a pill its ends are half circles at any size.
 */
public class RoundedDrawable extends GradientDrawable {
    private boolean pill;

    public RoundedDrawable(int color) {
        setColor(color);
    }

    /**
     * Sets a fixed radius. In pill mode the next bounds change replaces it.
     */
    public RoundedDrawable withRadius(int radius) {
        setCornerRadius(radius);
        return this;
    }

    public RoundedDrawable withCorners(boolean pill) {
        this.pill = pill;
        // Reapplies the current bounds so pill mode takes effect at once, without waiting for the
        // next resize.
        onBoundsChange(getBounds());
        return this;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Switching pill off leaves the last computed radius in place until withRadius is called.
        if (pill) {
            // Half the shorter side: 200 by 60 bounds give a radius of 30, so each end becomes a
            // half circle.
            setCornerRadius(Math.min(bounds.width(), bounds.height()) / 2f);
        }
    }
}
