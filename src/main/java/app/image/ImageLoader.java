package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralrivia.tool.application.ToolApplication;

import app.resource.DrawableCache;
import app.util.DensityUtil;

import java.io.File;

/**
 * Static Glide helpers. The load and submit methods catch every exception and only print its stack
 * trace, so callers never see a failure thrown.
 */
public final class ImageLoader {
    public static RequestOptions sizedOptions(int i, int i2) {
        return defaultOptions(null).override(i, i2);
    }

    public static RequestOptions roundedOptions() {
        return defaultOptions(null).transform(new RoundedCorners(DensityUtil.getInstance().dp2px(10.0f)));
    }

    /**
     * Glide requires disk cache clearing off the main thread and memory clearing on it.
     */
    public static void clearDiskCache() {
        Glide.get(ToolApplication.mApplication).clearDiskCache();
    }

    public static void clearMemory() {
        Glide.get(ToolApplication.mApplication).clearMemory();
    }

    public static void loadImage(String str, ImageView imageView) {
        loadImageWith(str, imageView, null);
    }

    public static void loadImageWith(String str, ImageView imageView, RequestOptions requestOptions) {
        loadMedia(str, imageView, requestOptions, null);
    }

    /**
     * Any URL containing ".gif" anywhere, including in a query, is decoded as an animated GIF. A
     * null or empty URL becomes "" so the contains() checks do not throw.
     */
    public static void loadMedia(String str, final ImageView imageView, RequestOptions requestOptions, RequestListener<Object> requestListener) {
        try {
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            // Binding to the view's context ties the request to that screen's lifecycle.
            RequestManager with = Glide.with(imageView.getContext());
            boolean z = false;
            RequestBuilder requestBuilder = str.contains(".gif") ? with.asGif().load(str) : with.asBitmap().load(str);
            // Without caller options the placeholder icon is used both while loading and on error.
            if (requestOptions == null) {
                requestOptions = placeholderOptionsFor(DrawableCache.getInstance().getPlaceholderIcon());
            }
            if (str.contains(".gif")) {
                z = true;
            }
            if (z) {
                // Small square gifs are enlarged to at least 140dp
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                // The UNSPECIFIED measure above gives the view's natural size rather than its
                // laid-out size.
                int measuredHeight = imageView.getMeasuredHeight();
                int measuredWidth = imageView.getMeasuredWidth();
                // Without a natural size, the options' override size decides. Any equal pair no
                // larger than 140dp, including zero, takes the enlargement.
                if (measuredWidth == 0 && measuredHeight == 0) {
                    measuredWidth = requestOptions.getOverrideWidth();
                    measuredHeight = requestOptions.getOverrideHeight();
                }
                if (measuredWidth == measuredHeight && measuredWidth <= DensityUtil.getInstance().dp2px(140.0f)) {
                    requestOptions = requestOptions.override(DensityUtil.getInstance().dp2px(140.0f), DensityUtil.getInstance().dp2px(140.0f));
                }
            }
            requestBuilder.apply(requestOptions).addListener(requestListener).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBitmap(String str, ImageView imageView) {
        loadBitmapWith(str, imageView, null);
    }

    public static void loadBitmapWith(String str, ImageView imageView, RequestOptions requestOptions) {
        loadBitmapAdaptive(str, imageView, requestOptions, null);
    }

    /**
     * Layout params of -2 (WRAP_CONTENT) on either side, or none at all, give Glide no fixed size.
     * The bitmap is then fetched at original size and set by hand, not bound to the view.
     */
    public static void loadBitmapAdaptive(String str, ImageView imageView, RequestOptions requestOptions, final RequestListener<Bitmap> requestListener) {
        try {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Wrap-content views are loaded at original size and set manually
            if (layoutParams == null || layoutParams.width == -2 || layoutParams.height == -2) {
                // This request uses the application context, so finishing the view's screen does
                // not cancel it.
                preloadBitmapWith(str, requestOptions, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException glideException, Object obj, Target<Bitmap> target, boolean z) {
                        RequestListener requestListener2 = requestListener;
                        if (requestListener2 != null) {
                            return requestListener2.onLoadFailed(glideException, obj, target, z);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap bitmap, Object obj, Target<Bitmap> target, DataSource dataSource, boolean z) {
                        // A submitted request may call back off the main thread, so the bitmap is
                        // posted to the view's UI thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                        // The caller's listener runs before the posted set has happened. Returning
                        // false leaves delivery to the target.
                        RequestListener requestListener2 = requestListener;
                        if (requestListener2 != null) {
                            return requestListener2.onResourceReady(bitmap, obj, target, dataSource, z);
                        }
                        return false;
                    }
                });
                return;
            }
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            // On the fixed-size path, default options add no placeholder or error image.
            if (requestOptions == null) {
                requestOptions = defaultOptions(null);
            }
            RequestManager with = Glide.with(imageView.getContext());
            with.asBitmap()
                    .load(str)
                    .apply(requestOptions)
                    .listener(requestListener)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method has no try/catch, so exceptions from Glide reach the caller.
     */
    public static void loadFile(File file, ImageView imageView, RequestOptions requestOptions) {
        Glide.with(imageView.getContext())
                .load(file)
                .apply(requestOptions)
                .into(imageView);
    }

    public static RequestOptions circleOptions() {
        return defaultOptions(null).circleCrop();
    }

    /**
     * DATA caches only the original downloaded bytes, so transforms rerun on each disk hit. A null
     * drawable sets neither placeholder nor error.
     */
    private static RequestOptions defaultOptions(Drawable drawable) {
        RequestOptions skipMemoryCache = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).skipMemoryCache(false);
        return drawable != null ? skipMemoryCache.placeholder(drawable).error(drawable) : skipMemoryCache;
    }

    public static RequestOptions placeholderCornerOptions(Drawable drawable, int i) {
        return defaultOptions(drawable).transform(new CornerTransform(i, CornerTransform.CornerType.ALL, false));
    }

    public static RequestOptions cornerOptions(Drawable drawable, int i, CornerTransform.CornerType cornerType) {
        return defaultOptions(drawable).transform(new CornerTransform(i, cornerType, false));
    }

    /**
     * appPlaceholderOptions, placeholderOptions and defaultPlaceholderOptions all build the same
     * box-icon options.
     */
    public static RequestOptions appPlaceholderOptions() {
        return placeholderOptionsFor(DrawableCache.getInstance().getBoxIcon());
    }

    public static RequestOptions placeholderOptions() {
        return defaultOptions(DrawableCache.getInstance().getBoxIcon());
    }

    public static RequestOptions placeholderOptionsFor(Drawable drawable) {
        return defaultOptions(drawable);
    }

    public static RequestOptions defaultPlaceholderOptions() {
        return placeholderOptionsFor(DrawableCache.getInstance().getBoxIcon());
    }

    public static RequestOptions smallRoundedOptions() {
        return defaultOptions(null).transform(new CornerTransform(DensityUtil.getInstance().dp2px(7.0f), CornerTransform.CornerType.ALL, false));
    }

    /**
     * This runs detached from any view on the application context. The result arrives only through
     * the listener.
     */
    public static void submitMedia(String str, int i, int i2, RequestOptions requestOptions, RequestListener requestListener) {
        try {
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            // Missing sizes fall back to the original size
            if (i == 0 || i2 == 0) {
                // Negatives are replaced only when a side is 0. For example, (-5, 100) passes
                // through unchanged, while (0, -5) becomes original size on both sides.
                if (i <= 0) {
                    i = Integer.MIN_VALUE;
                }
                if (i2 <= 0) {
                    i2 = Integer.MIN_VALUE;
                }
            }
            if (requestOptions == null) {
                requestOptions = defaultOptions(null);
            }
            // GIF detection matches loadMedia, so the listener receives a GIF drawable or a
            // Bitmap.
            RequestManager with = Glide.with(ToolApplication.mApplication);
            (str.contains(".gif") ? with.asGif() : with.asBitmap())
                    .load(str)
                    .apply(requestOptions)
                    .listener(requestListener)
                    .submit(i, i2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preloadMedia(String str, RequestListener requestListener) {
        preloadMediaWith(str, null, requestListener);
    }

    public static void preloadMediaWith(String str, RequestOptions requestOptions, RequestListener requestListener) {
        submitMedia(str, 0, 0, requestOptions, requestListener);
    }

    public static void preloadThumbnail(Context context, String str, RequestListener<Bitmap> requestListener) {
        try {
            // For example, a 1080px-wide screen gives 360 x 294. The product 360*180 is divided by
            // 220, and the truncation happens last.
            int i = context.getResources().getDisplayMetrics().widthPixels / 3;
            submitMedia(str, i, (i * 180) / 220, placeholderOptions(), requestListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same size rules as submitMedia, but always decoded as a Bitmap.
     */
    public static void submitBitmap(String str, int i, int i2, RequestOptions requestOptions, RequestListener<Bitmap> requestListener) {
        try {
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            // Missing sizes fall back to the original size
            if (i == 0 || i2 == 0) {
                if (i <= 0) {
                    i = Integer.MIN_VALUE;
                }
                if (i2 <= 0) {
                    i2 = Integer.MIN_VALUE;
                }
            }
            if (requestOptions == null) {
                requestOptions = defaultOptions(null);
            }
            RequestManager with = Glide.with(ToolApplication.mApplication);
            with.asBitmap()
                    .load(str)
                    .apply(requestOptions)
                    .listener(requestListener)
                    .submit(i, i2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preloadBitmap(String str, RequestListener<Bitmap> requestListener) {
        preloadBitmapWith(str, null, requestListener);
    }

    /**
     * Sizes of 0 make submitBitmap load at original size.
     */
    public static void preloadBitmapWith(String str, RequestOptions requestOptions, RequestListener<Bitmap> requestListener) {
        submitBitmap(str, 0, 0, requestOptions, requestListener);
    }
}
