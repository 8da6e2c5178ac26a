/*
 * Text view that paints a pill-shaped background whose color follows press and selection.
 * onTouchEvent sets the pressed flag on down, clears it on up or cancel, and invalidates on every
 * event; onDraw then picks the fill. currentColor remembers the last unpressed fill, so a press
 * without a selected color can draw it half transparent.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class RoundBackgroundView extends TextDirectionView {
    /**
     * Last fill used while not pressed; starts at 0.
     */
    private int currentColor;
    private int normalColor;
    private Paint paint;
    private RectF rect;
    private int selectedColor;

    public RoundBackgroundView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rect = new RectF();
        paint.setColor(currentColor);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (isPressed()) {
            if (selectedColor != 0) {
                paint.setColor(0xFF000000 | selectedColor);
            } else {
                // The colour is drawn at alpha 0x80. 0x3366CC or 0xFF3366CC becomes 0x803366CC,
                // half transparent.
                paint.setColor(0x80000000 | (0x00FFFFFF & currentColor));
            }

        } else if (isSelected() && selectedColor != 0) {
            paint.setColor(0xFF000000 | selectedColor);
            currentColor = selectedColor;
        } else {
            // A normal color of 0 stays fully transparent; any other value is forced opaque, e.g.
            // 0x3366CC is drawn as 0xFF3366CC.
            if (normalColor == 0) {
                paint.setColor(normalColor);
            } else {
                paint.setColor(0xFF000000 | normalColor);
            }

            currentColor = normalColor;
        }

        // The radius is half the height in integer pixels, so a 40px-high view gets radius 20 and
        // fully rounded ends.
        canvas.drawRoundRect(rect, getHeight() / 2, getHeight() / 2, paint);

        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        rect.right = getWidth();
        rect.bottom = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean result = super.onTouchEvent(ev);

        // Press tracking applies only to clickable views.
        if (isClickable()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;
            }
        }

        invalidate();

        return result;
    }

    public void setBgColorNormal(int color) {
        normalColor = color;
        invalidate();
    }

    public void setBgColorSelect(int color) {
        selectedColor = color;
        invalidate();
    }
}
