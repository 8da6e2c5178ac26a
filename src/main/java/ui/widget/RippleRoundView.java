/*
 * Text view whose background is a ripple over a custom shape that paints a rounded rectangle, with
 * chosen corners made square. The fill color comes from colorStateList and is picked by the view's
 * selected flag each time the shape draws. The shape reads the view's own bounds, radius and
 * roundType fields, which onLayout and the setters update. setColorStateList is what installs the
 * background, so without it nothing custom is drawn.
 */
package ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import app.resource.ColorPalette;

import app.util.ColorResources;

/**
 * 带圆角的 View
 */

public class RippleRoundView extends TextDirectionView {
    private RectF bounds = new RectF();
    private float radius = 0;
    /**
     * Bit mask of corners left rounded: 8 top-left, 4 top-right, 2 bottom-left, 1 bottom-right;
     * each clear bit gets a square patch. With the default 0 every corner is square, and 15 keeps
     * all four rounded.
     */
    private int roundType;
    public static final int SQUARE_BOTTOM_RIGHT = 1;
    public static final int SQUARE_BOTTOM_LEFT = 2;
    public static final int SQUARE_BOTTOM = 3;
    public static final int SQUARE_TOP_RIGHT = 4;
    public static final int SQUARE_RIGHT = 5;
    public static final int SQUARE_TOP_RIGHT_BOTTOM_LEFT = 6;
    public static final int SQUARE_ALL_BUT_TOP_RIGHT_INVERSE = 7;
    public static final int SQUARE_TOP_LEFT = 8;
    public static final int SQUARE_TOP_LEFT_BOTTOM_RIGHT = 9;
    public static final int SQUARE_LEFT = 10;
    public static final int SQUARE_ALL_BUT_TOP_RIGHT = 11;
    public static final int SQUARE_TOP = 12;
    public static final int SQUARE_ALL_BUT_BOTTOM_LEFT = 13;
    public static final int SQUARE_ALL_BUT_BOTTOM_RIGHT = 14;
    public static final int SQUARE_ALL = 15;
    public ColorStateList colorStateList;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Drawable getShape() {
        // The shape ignores the paint and bounds it is given and draws with the view's paint and
        // bounds instead.
        return new ShapeDrawable(new RectShape() {
            @Override
            public void draw(Canvas canvas, Paint shapePaint) {
                RectF rectF = new RectF();
                rectF.set(bounds);
                paint.setColor(
                        colorStateList.getColorForState(
                                isSelected() ? ColorResources.STATE_SELECTED : ColorResources.STATE_NORMAL,
                                colorStateList.getDefaultColor()));
                // Each clear bit fills a radius-sized square in that corner before the rounded
                // rectangle is drawn, hiding its curve. roundType 3 (0b0011) keeps both bottom
                // corners round and squares the two top ones.
                if ((roundType & 0b1000) == 0) {
                    canvas.drawRect(0, 0, radius, radius, paint);
                }
                if ((roundType & 0b100) == 0) {
                    canvas.drawRect(bounds.right - radius, 0, bounds.right, radius, paint);
                }
                if ((roundType & 0b10) == 0) {
                    canvas.drawRect(0, bounds.bottom - radius, radius, bounds.bottom, paint);
                }
                if ((roundType & 0b1) == 0) {
                    canvas.drawRect(
                            bounds.right - radius, bounds.bottom - radius, bounds.right, bounds.bottom, paint);
                }
                canvas.drawRoundRect(rectF, radius, radius, paint);
            }
        });
    }

    public RippleRoundView(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();
    }

    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        setBackgroundDrawable(
                new RippleDrawable(ColorPalette.tintWeak, getShape(), null));
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setRoundType(int roundType) {
        this.roundType = roundType;
    }
}
