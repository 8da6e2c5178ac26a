/*
 * Gives a view a RippleDrawable background whose content layer is a ShapeDrawable that draws a
 * filled and optionally stroked rounded rectangle. The custom shape reads this object's fields and
 * the view's selected state at every draw. Setters therefore take effect on the next redraw
 * without replacing the drawable. updateBounds must run once the view has a size, since both
 * rectangles start empty and nothing visible is drawn before then.
 */
package app.ui.ripple2;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import app.resource.ColorPalette;
import app.resource.ThemeColors;

public class RoundRectRipple {

    public boolean isSelectedStyle;
    public ColorStateList colorStateList;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public Paint fillPaint = new Paint(1);
    public RippleDrawable rippleDrawable;
    public ColorStateList strokeColorStateList;
    public Paint strokePaint = new Paint(1);
    /**
     * Bit flags: 1 strokes in any state, 2 strokes only while selected. Mode 3 draws the stroke
     * once in both states, mode 2 only when selected, mode 0 never.
     */
    public int strokeMode;

    private RectF rectBounds = new RectF();
    private float cornerRadius = 0.0f;
    private RectF strokeRectBounds = new RectF();
    public float strokeWidth;
    public View view;

    public final static int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    public final static int[]  EMPTY_STATE = new int[]{};

    public RoundRectRipple(View view) {
        this.view = view;
        ColorStateList colorStateList = new ColorStateList(ThemeColors.rippleStates, ColorPalette.colorArray);
        RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, createBackground(), null);
        this.rippleDrawable = rippleDrawable;
        view.setBackgroundDrawable(rippleDrawable);
        strokePaint.setStyle(Paint.Style.STROKE);
        // strokeWidth is still 0 here; setStrokeWidth keeps the paint in step later.
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);


    }

    public Drawable createBackground() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {

                boolean isSelected = view.isSelected();
                if (colorStateList != null) {
                    int[] state = view.isSelected() ? STATE_SELECTED : EMPTY_STATE;
                    // A state the list doesn't map falls back to its default color.
                    int color = colorStateList.getColorForState(state, colorStateList.getDefaultColor());
                    fillPaint.setColor(color);
                    canvas.drawRoundRect(rectBounds, cornerRadius, cornerRadius, fillPaint);
                }
                ColorStateList strokeColors =  strokeColorStateList;
                // No stroke is drawn without a color list and a positive width.
                if (strokeColors != null && strokeWidth > 0.0f) {
                    if (isSelected) {
                        int mode = strokeMode;
                        // When selected, any mode above 1 returns here and draws only if bit 2 is
                        // set; mode 1 falls through to the bit 1 check below.
                        if (mode > 1) {
                            if ((mode & 2) == 2) {
                                int[] state = isSelected ? STATE_SELECTED :  EMPTY_STATE;
                                int strokeColor = strokeColors.getColorForState(state, strokeColors.getDefaultColor());
                                strokePaint.setColor(strokeColor);
                                canvas.drawRoundRect(strokeRectBounds, cornerRadius, cornerRadius, strokePaint);
                            }
                            return;
                        }
                    }
                    if ((strokeMode & 1) == 1) {
                        int[] state = isSelected ? STATE_SELECTED :  EMPTY_STATE;
                        int strokeColor = strokeColors.getColorForState(state, strokeColors.getDefaultColor());
                        strokePaint.setColor(strokeColor);
                        canvas.drawRoundRect(strokeRectBounds, cornerRadius, cornerRadius, strokePaint);
                    }
                }
            }
        });
        return shapeDrawable;
    }

    /**
     * The arguments are ignored; the bounds come from the view's current size. With
     * isSelectedStyle the radius becomes half the height by integer division, so 41 gives 20, and
     * this overrides setCornerRadius on every call.
     */
    public void updateBounds(boolean changed, int left, int top, int right, int bottom) {
        int width = view.getWidth();
        int height = view.getHeight();
        rectBounds.left = 0.0f;
        rectBounds.top = 0.0f;
        rectBounds.right = (float) width;
        rectBounds.bottom = (float) height;
        if (isSelectedStyle) {
            cornerRadius = (float) (height / 2);
        }
        strokeRectBounds.left = 0.0f;
        strokeRectBounds.top = 0.0f;
        strokeRectBounds.right = (float) width;
        strokeRectBounds.bottom = (float) height;
        // Inset by half the stroke width so the stroke stays inside the view: a width of 4 moves
        // each side in by 2.
        strokeRectBounds.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
        if (isSelectedStyle) {
            cornerRadius = (float) (height / 2);
        }
    }


    public void setSelectedStyle(boolean selectedStyle) {
        this.isSelectedStyle = selectedStyle;
    }


    /**
     * Setters don't invalidate the view; the change shows at its next draw.
     */
    public void setColor(int color) {
        colorStateList = ColorStateList.valueOf(color);
    }
    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setStrokeColor(int color) {
        strokeColorStateList = ColorStateList.valueOf(color);
    }

    public void setStrokeColorStateList(ColorStateList colorStateList) {
        this.strokeColorStateList = colorStateList;
    }

    public void setStrokeMode(int mode) {
        this.strokeMode = mode;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        strokePaint.setStrokeWidth(width);
    }

}
