/*
 * Text view that hands its background shape and colors to a RoundRectRipple helper. It forwards
 * layout bounds after each layout and passes color, color list, corner radius and circle style
 * through unchanged.
 */
package ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;

import app.ui.ripple2.RoundRectRipple;

/**
 * 带圆角的 View
 */
public class RoundedView extends TextDirectionView {

    private RoundRectRipple helper = new RoundRectRipple(this);

    public RoundedView(Context context) {
        super(context);
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        helper.updateBounds(changed, left, top, right, bottom);
    }

    /**
     * The circle flag is passed on as the helper's selected style.
     */
    public void setCircle(boolean circle) {
        helper.setSelectedStyle(circle);
    }

    public void setColor(int color) {
        helper.setColor(color);
    }

    public void setColorStateList(ColorStateList colorStateList) {
        helper.setColorStateList(colorStateList);
    }

    public void setRadius(float radius) {
        helper.setCornerRadius(radius);
    }
}
