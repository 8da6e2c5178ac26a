package app.ui.card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.resource.DrawableCache;
import app.ui.widget.StatusView;
import app.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws the site icon repeatedly over the view's contents, tilted by -30 degrees.
 */
public class WatermarkLayout extends StatusView {
    public WatermarkLayout(Context context) {
        super(context);
    }

    private List<Rect> rects = new ArrayList<>();
    private Random random = new Random();
    private int columnSpacing = DensityUtil.getInstance().dp(35);
    private int rowSpacing = DensityUtil.getInstance().dp(23);
    private Drawable watermark = DrawableCache.getInstance().getWebSiteIcon();

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (watermark != null) {
            canvas.save();
            // The rotation pivots on the top-left origin, not the centre.
            canvas.rotate(-30);
            for (Rect rect : rects) {
                watermark.setBounds(rect);
                watermark.draw(canvas);
            }
            canvas.restore();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (watermark != null) {
            // Tiles are computed only once. Later layouts reuse them even if the size changed.
            if (!rects.isEmpty())
                return;
            int width = getWidth();
            int height = getHeight();

            int itemWidth = watermark.getIntrinsicWidth();
            int itemHeight = watermark.getIntrinsicHeight();
            int top = 0, left = 0, bottom = b;
            // The first tile starts at a left in (-2*itemWidth, 0] and a top in [0, height/3), or
            // at the top when the view is shorter than 3. nextInt needs a positive bound, so the
            // intrinsic width must be at least 1.
            left = -random.nextInt(itemWidth * 2);
            top = height / 3 > 0 ? random.nextInt(height / 3) : 0;
            // Tile the watermark in rows from a random offset until more than 30 copies are placed
            do {
                // Past the right edge, a new row starts further left than -width/2. Its top is the
                // previous tile's bottom plus rowSpacing.
                if (left > width) {
                    left = -random.nextInt(itemWidth) - width / 2;
                    top = bottom + rowSpacing;
                }
                Rect rect = new Rect();
                rect.left = left;
                rect.top = top;
                rect.right = left + itemWidth;
                rect.bottom = top + itemHeight;
                left = rect.right + columnSpacing;
                bottom = rect.bottom;
                rects.add(rect);
            } while (rects.size() <= 30);
        }
    }

}
