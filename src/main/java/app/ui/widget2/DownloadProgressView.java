/*
 * Draws a horizontal bar as a full-height rounded track with a rounded fill laid over it.
 * applyStyle and setProgress only store colours or numbers and call invalidate. onDraw then sizes
 * the fill from the left edge using progress divided by total.
 */
package app.ui.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A rounded progress bar.
 */
public class DownloadProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private long total;
    private long progress;

    public DownloadProgressView(Context context) {
        super(context);
    }

    /**
     * The tool's colours: a dark track and an orange fill.
     */
    public void applyStyle() {
        trackPaint.setColor(0xFF663726);
        fillPaint.setColor(0xFFF57E50);
        invalidate();
    }

    /**
     * A total of 0 or less shows an empty bar.
     */
    public void setProgress(long total, long progress) {
        this.total = total;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height as the corner radius turns both ends into semicircles.
        float radius = getHeight() / 2f;
        // The rect is reset to the full size on every draw because the fill step below shrinks its
        // right edge.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (total > 0) {
            // Example: progress 30 of total 120 on a 400-pixel view puts the right edge at 100.
            // The min caps progress above total at the full width.
            rect.right = getWidth() * Math.min(1f, (float) progress / total);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
        }
    }
}
