/*
 * Glide transformation that paints the picture through a bitmap shader into a rounded rectangle,
 * leaving the pixels outside the corners transparent. Its cache key, equality and hash all use
 * radius, corner type and the crop flag, so Glide reuses a cached result only when the settings
 * are identical.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Rounds the corners of a loaded picture, optionally cropping it to the target size first.
 */
public class CornerTransform extends BitmapTransformation {
    /**
     * Prefix of the cache key; changing it makes Glide treat results already in the disk cache as
     * different.
     */
    private static final String ID = "app.image.CornerTransform";

    /**
     * ALL is the only value, and drawing always rounds all four corners; the type only enters the
     * key and equality.
     */
    public enum CornerType {
        ALL
    }

    private final int radius;
    private final CornerType cornerType;
    private final boolean centerCrop;

    public CornerTransform(int radius, CornerType cornerType, boolean centerCrop) {
        this.radius = radius;
        this.cornerType = cornerType;
        this.centerCrop = centerCrop;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Without cropping, the result keeps the source's size rather than outWidth by outHeight.
        Bitmap source = centerCrop ? TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight) : toTransform;
        // BitmapPool.get returns a cleared bitmap, so areas outside the rounded shape stay
        // transparent in ARGB_8888.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The same radius is used for x and y, so a radius of 12 gives circular corners of 12
        // pixels.
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // With radius 8, ALL and cropping on, the key text is app.image.CornerTransform8ALLtrue.
        messageDigest.update((ID + radius + cornerType + centerCrop).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CornerTransform && ((CornerTransform) o).radius == radius
                && ((CornerTransform) o).cornerType == cornerType && ((CornerTransform) o).centerCrop == centerCrop;
    }

    @Override
    public int hashCode() {
        // Built from the same string as the cache key, so equal objects hash alike.
        return (ID + radius + cornerType + centerCrop).hashCode();
    }
}
