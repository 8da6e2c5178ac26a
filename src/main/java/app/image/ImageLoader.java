/*
 * Wraps Glide so callers can load images into views, fetch images off-screen and build request
 * options with shared defaults. View loads go through loadMedia or loadBitmapAdaptive. Off-screen
 * loads go through submitMedia or submitBitmap, which bind to the application context and report
 * results only to a RequestListener. Every options builder starts from defaultOptions, which fixes
 * the cache policy and optionally a placeholder and error drawable. The load methods other than
 * loadFile turn a null or empty URL into the empty string, and print any exception thrown while
 * building or starting a request instead of passing it on.
 */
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

public final class ImageLoader {
    public static RequestOptions sizedOptions(int width, int height) {
        // Starts from the default cache settings with no placeholder and fixes the decoded size at
        // width by height pixels.
        return defaultOptions(null).override(width, height);
    }

    public static RequestOptions roundedOptions() {
        // The 10dp radius is converted to pixels each time these options are built.
        return defaultOptions(null).transform(new RoundedCorners(DensityUtil.getInstance().dp2px(10.0f)));
    }

    public static void clearDiskCache() {
        // Glide requires the disk cache to be cleared off the main thread.
        Glide.get(ToolApplication.mApplication).clearDiskCache();
    }

    public static void clearMemory() {
        // Glide requires the memory cache to be cleared on the main thread.
        Glide.get(ToolApplication.mApplication).clearMemory();
    }

    public static void loadImage(String url, ImageView imageView) {
        loadImageWith(url, imageView, null);
    }

    public static void loadImageWith(String url, ImageView imageView, RequestOptions requestOptions) {
        loadMedia(url, imageView, requestOptions, null);
    }

    public static void loadMedia(String url, final ImageView imageView, RequestOptions requestOptions, RequestListener<Object> requestListener) {
        try {
            // Normalising null here keeps the contains checks below from throwing.
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            RequestManager requestManager = Glide.with(imageView.getContext());
            boolean isGif = false;
            // A URL containing .gif anywhere, including in a query string, is decoded as an
            // animated gif. Anything else is decoded as a bitmap.
            RequestBuilder requestBuilder = url.contains(".gif") ? requestManager.asGif().load(url) : requestManager.asBitmap().load(url);
            if (requestOptions == null) {
                // With no options given, the DrawableCache placeholder icon serves as both
                // placeholder and error image.
                requestOptions = placeholderOptionsFor(DrawableCache.getInstance().getPlaceholderIcon());
            }
            if (url.contains(".gif")) {
                isGif = true;
            }
            if (isGif) {
                // Small square gifs are enlarged to at least 140dp
                imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int measuredHeight = imageView.getMeasuredHeight();
                int measuredWidth = imageView.getMeasuredWidth();
                // A view that measures zero in both directions falls back to the override size in
                // the options, so a size set through sizedOptions can still trigger the
                // enlargement. For example, if 140dp is 420 pixels, a 100 by 100 override becomes
                // 420 by 420.
                if (measuredWidth == 0 && measuredHeight == 0) {
                    measuredWidth = requestOptions.getOverrideWidth();
                    measuredHeight = requestOptions.getOverrideHeight();
                }
                if (measuredWidth == measuredHeight && measuredWidth <= DensityUtil.getInstance().dp2px(140.0f)) {
                    requestOptions = requestOptions.override(DensityUtil.getInstance().dp2px(140.0f), DensityUtil.getInstance().dp2px(140.0f));
                }
            }
            // The options are applied after the gif size check, so an enlarged override replaces
            // any size set earlier.
            requestBuilder.apply(requestOptions).addListener(requestListener).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBitmap(String url, ImageView imageView) {
        loadBitmapWith(url, imageView, null);
    }

    public static void loadBitmapWith(String url, ImageView imageView, RequestOptions requestOptions) {
        loadBitmapAdaptive(url, imageView, requestOptions, null);
    }

    public static void loadBitmapAdaptive(String url, ImageView imageView, RequestOptions requestOptions, final RequestListener<Bitmap> requestListener) {
        try {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Wrap-content views are loaded at original size and set manually
            if (layoutParams == null || layoutParams.width == -2 || layoutParams.height == -2) {
                // A WRAP_CONTENT (-2) side or missing layout params gives Glide no view size to
                // target. The bitmap is therefore fetched through preloadBitmapWith, and
                // submitBitmap applies the URL and option defaults there.
                preloadBitmapWith(url, requestOptions, new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        if (requestListener != null) {
                            return requestListener.onLoadFailed(glideException, model, target, isFirstResource);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The result comes from a submitted request rather than a view target, so
                        // setting the bitmap is posted to the view's UI thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                        if (requestListener != null) {
                            // The caller's listener sees the same event, and its return value goes
                            // back to Glide. Without a listener, false lets Glide finish normally.
                            return requestListener.onResourceReady(bitmap, model, target, dataSource, isFirstResource);
                        }
                        return false;
                    }
                });
                return;
            }
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            if (requestOptions == null) {
                requestOptions = defaultOptions(null);
            }
            RequestManager requestManager = Glide.with(imageView.getContext());
            // Fixed-size views load straight into the view, so Glide sizes the bitmap from the
            // view's layout.
            requestManager.asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .listener(requestListener)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadFile(File file, ImageView imageView, RequestOptions requestOptions) {
        // The options are applied as given, with no default substituted, and nothing here catches
        // exceptions.
        Glide.with(imageView.getContext())
                .load(file)
                .apply(requestOptions)
                .into(imageView);
    }

    public static RequestOptions circleOptions() {
        // Crops to a circle on top of the default cache settings.
        return defaultOptions(null).circleCrop();
    }

    private static RequestOptions defaultOptions(Drawable drawable) {
        // DATA keeps the fetched source data on disk rather than transformed results, and the
        // memory cache stays enabled. A non-null drawable is used for both the placeholder and the
        // error image.
        RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.DATA).skipMemoryCache(false);
        return drawable != null ? options.placeholder(drawable).error(drawable) : options;
    }

    public static RequestOptions placeholderCornerOptions(Drawable drawable, int radius) {
        // Passes the radius to CornerTransform for all corners, keeping the given drawable as
        // placeholder and error image.
        return defaultOptions(drawable).transform(new CornerTransform(radius, CornerTransform.CornerType.ALL, false));
    }

    public static RequestOptions cornerOptions(Drawable drawable, int radius, CornerTransform.CornerType cornerType) {
        return defaultOptions(drawable).transform(new CornerTransform(radius, cornerType, false));
    }

    public static RequestOptions appPlaceholderOptions() {
        // appPlaceholderOptions, placeholderOptions and defaultPlaceholderOptions all reach
        // defaultOptions with the box icon, so they build the same options.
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
        // Cornered options without a placeholder, using a 7dp radius converted to pixels.
        return defaultOptions(null).transform(new CornerTransform(DensityUtil.getInstance().dp2px(7.0f), CornerTransform.CornerType.ALL, false));
    }

    public static void submitMedia(String url, int width, int height, RequestOptions requestOptions, RequestListener requestListener) {
        try {
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            // Missing sizes fall back to the original size
            if (width == 0 || height == 0) {
                // Non-positive sides become SIZE_ORIGINAL only when one side is exactly 0. So 300
                // by 0 becomes 300 by original, while -5 by 200 is passed on unchanged.
                if (width <= 0) {
                    width = Target.SIZE_ORIGINAL;
                }
                if (height <= 0) {
                    height = Target.SIZE_ORIGINAL;
                }
            }
            if (requestOptions == null) {
                requestOptions = defaultOptions(null);
            }
            // Bound to the application context, so the request follows the app's lifecycle rather
            // than any screen. The future returned by submit is dropped, so results reach the
            // caller only through requestListener.
            RequestManager requestManager = Glide.with(ToolApplication.mApplication);
            (url.contains(".gif") ? requestManager.asGif() : requestManager.asBitmap())
                    .load(url)
                    .apply(requestOptions)
                    .listener(requestListener)
                    .submit(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preloadMedia(String url, RequestListener requestListener) {
        preloadMediaWith(url, null, requestListener);
    }

    public static void preloadMediaWith(String url, RequestOptions requestOptions, RequestListener requestListener) {
        // Width and height 0 both become SIZE_ORIGINAL in submitMedia, so the full-size image is
        // fetched.
        submitMedia(url, 0, 0, requestOptions, requestListener);
    }

    public static void preloadThumbnail(Context context, String url, RequestListener<Bitmap> requestListener) {
        try {
            // Thumbnails are a third of the screen width at a 220:180 aspect. For example, a
            // screen 1080 pixels wide gives 360 by 294, because multiplying before dividing leaves
            // the integer rounding to the last step.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;
            // Uses the box icon as placeholder and error image. A URL containing .gif is still
            // decoded as a gif.
            submitMedia(url, width, (width * 180) / 220, placeholderOptions(), requestListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void submitBitmap(String url, int width, int height, RequestOptions requestOptions, RequestListener<Bitmap> requestListener) {
        try {
            if (TextUtils.isEmpty(url)) {
                url = "";
            }
            // Missing sizes fall back to the original size
            if (width == 0 || height == 0) {
                if (width <= 0) {
                    width = Target.SIZE_ORIGINAL;
                }
                if (height <= 0) {
                    height = Target.SIZE_ORIGINAL;
                }
            }
            if (requestOptions == null) {
                requestOptions = defaultOptions(null);
            }
            RequestManager requestManager = Glide.with(ToolApplication.mApplication);
            // Same size and default handling as submitMedia, but the image is always decoded as a
            // bitmap, whatever the URL.
            requestManager.asBitmap()
                    .load(url)
                    .apply(requestOptions)
                    .listener(requestListener)
                    .submit(width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void preloadBitmap(String url, RequestListener<Bitmap> requestListener) {
        preloadBitmapWith(url, null, requestListener);
    }

    public static void preloadBitmapWith(String url, RequestOptions requestOptions, RequestListener<Bitmap> requestListener) {
        // Both sizes 0 means submitBitmap fetches the bitmap at its original size.
        submitBitmap(url, 0, 0, requestOptions, requestListener);
    }
}
