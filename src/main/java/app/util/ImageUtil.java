/*
 * Stamps watermarks onto bitmaps. scaleBitmap draws an image into the bottom-right corner of a new
 * mutable copy. addTextWatermark draws text near the bottom-left and copies only when the source
 * cannot be drawn on. Both return null for a null source.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

/**
 * Watermarks for uploaded pictures.
 */
public class ImageUtil {

    /**
     * A mutable copy of the picture with the watermark icon scaled to a quarter of its width in the
     * bottom-right corner. Null when the picture is null.
     */
    public static Bitmap scaleBitmap(Bitmap source, Bitmap watermark) {
        if (source == null) {
            return null;
        }
        // This always copies, so the source bitmap is never altered.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        // The width check keeps the aspect-ratio division below from dividing by zero.
        if (watermark != null && watermark.getWidth() > 0) {
            int width = result.getWidth() / 4;
            // The height keeps the watermark's aspect ratio. For a 1000-pixel-wide picture the
            // width is 250, so a 200x100 icon gets height 125. The margin is 1000/40 = 25.
            int height = width * watermark.getHeight() / watermark.getWidth();
            int margin = result.getWidth() / 40;
            Rect dst = new Rect(result.getWidth() - width - margin, result.getHeight() - height - margin,
                    result.getWidth() - margin, result.getHeight() - margin);
            new Canvas(result).drawBitmap(watermark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    /**
     * Writes the text in the bottom-left corner with the given colour, size and alpha (0-100). A
     * negative padding uses the text size; recycleSource recycles the source after drawing.
     */
    public static Bitmap addTextWatermark(Bitmap source, String text, int color, int textSize, int padding,
                                          boolean recycleSource, int alphaPercent) {
        if (source == null) {
            return null;
        }
        // A mutable source is drawn on directly and returned as is, which changes the caller's
        // bitmap. An immutable one is copied as ARGB_8888.
        Bitmap result = source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (!TextUtils.isEmpty(text)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            // This scales the colour's own alpha. Alpha 255 at 40 percent gives 10200/100 = 102,
            // and integer division truncates.
            paint.setAlpha(Color.alpha(color) * alphaPercent / 100);
            paint.setTextSize(textSize);
            int pad = padding < 0 ? textSize : padding;
            // y is the text baseline. Example: with padding -1 and textSize 30, the text starts at
            // x 30 and sits on height - 30.
            new Canvas(result).drawText(text, pad, result.getHeight() - pad, paint);
        }
        // The source is recycled only when a copy was returned, because recycling the result would
        // leave the caller an unusable bitmap.
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }
}
