/*
 * Draws a 270-degree arc whose start angle comes from the system uptime clock, so the spin speed
 * does not depend on the frame rate. While running, each draw schedules the next invalidation
 * about 16 ms later, so it needs a callback, normally the hosting view, for the loop to run.
 * stop() only ends the rescheduling; the last frame stays visible.
 */
package app.ui.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinning arc. While animating it redraws itself through its callback.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    /**
     * Duration of one full turn in milliseconds.
     */
    private static final long TURN_MS = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int size;
    private boolean running;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Opaque white by default, since no setter for the colour is shown; setAlpha and
        // setColorFilter change how it looks.
        paint.setColor(0xFFFFFFFF);
    }

    public void setSize(int size) {
        this.size = size;
        // A tenth of the size with a floor of 2 pixels: size 48 gives 4.8, and size 10 gives 2.
        paint.setStrokeWidth(Math.max(2, size / 10f));
        invalidateSelf();
    }

    public void setAnimating(boolean animating) {
        if (animating) {
            start();
        } else {
            stop();
        }
    }

    @Override
    public void start() {
        running = true;
        // Triggers the first draw, which starts the self-scheduling loop.
        invalidateSelf();
    }

    @Override
    public void stop() {
        // The callback already scheduled still fires once, but that draw sees running false and
        // does not schedule another.
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Half the stroke is inset on every side so the thick line stays inside the bounds and is
        // not clipped.
        float inset = paint.getStrokeWidth() / 2;
        arc.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // 450 ms into a 900 ms turn gives 360 * 450 / 900 = 180 degrees.
        float angle = 360f * (SystemClock.uptimeMillis() % TURN_MS) / TURN_MS;
        canvas.drawArc(arc, angle, 270, false, paint);
        if (running) {
            // About 60 frames a second; scheduling goes through the drawable's callback.
            scheduleSelf(this::invalidateSelf, SystemClock.uptimeMillis() + 16);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The arc leaves most of the bounds uncovered, so the drawable always reports itself as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
