/*
 * Fills a container with image tiles built from a list of beans, or with bare images built from a
 * list of URLs. In setItems each tile is a frame holding the loaded image and a corner marker.
 * Tapping the frame flips the marker's selected flag, reports the new state to the ImageSource and
 * redraws the marker icon. The ImageSource supplies the URL and an optional tile size;
 * ImageSourceBase returns 0 for both sizes, so tiles fall back to wrap content.
 */
package ui.filter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.image.ImageLoader;
import app.resource.DrawableCache;

import app.util.DensityUtil;

import java.util.List;

public class ImageGridView extends ItemContainer {

    public ImageGridView(Context context) {
        super(context);
    }

    public <T> void setItems(Context context, List<T> items, ImageSource<T> handler) {
        // 移除所有的视图
        removeAllViews();
        for (int i = 0, size = items.size(); i < size; i++) {
            final T bean = items.get(i);
            FrameLayout itemView = new FrameLayout(context);

            ImageView imageView = new ImageView(context);
            imageView.setPadding(3, 3, 3, 3);

            ImageView selectedView = new ImageView(context);
            // A new view is not selected, so every tile starts with the normal marker icon.
            selectedView.setBackgroundDrawable(selectedView.isSelected() ? DrawableCache.getInstance().getArchiveDeleteSelectedIcon() : DrawableCache.getInstance().getArchiveDeleteNormalIcon());
            int itemSize = DensityUtil.getInstance().dp(37);
            itemView.addView(imageView, new LinearLayout.LayoutParams(itemSize, itemSize));
            itemView.addView(selectedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END));

            // Without a handler no image is loaded and the tile does not react to taps.
            if (handler != null) {
                ImageLoader.loadImage(handler.getUrl(bean), imageView);
                itemView.setOnClickListener(v -> {
                    selectedView.setSelected(!selectedView.isSelected());
                    handler.onSelectionChanged(bean, selectedView.isSelected());
                    selectedView.setBackgroundDrawable(selectedView.isSelected() ? DrawableCache.getInstance().getArchiveDeleteSelectedIcon() : DrawableCache.getInstance().getArchiveDeleteNormalIcon());
                });
            }

            // These are the 37dp square params just given to the image; with no handler the tile
            // reuses them.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (handler != null) {
                // A size of 0 or less means wrap content, so a width of 0 from ImageSourceBase
                // becomes WRAP_CONTENT.
                int w = handler.getWidth() > 0 ? handler.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT;
                int h = handler.getHeight() > 0 ? handler.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
                params = new LinearLayout.LayoutParams(w, h);
            }
            addView(itemView, params);
        }
    }

    /**
     * 设置图片地址的集合
     */
    public void setImageUrls(Context context, List<String> imageUrls, int width, int height) {
        removeAllViews();
        for (String url : imageUrls) {
            ImageView imageView = new ImageView(context);
            ImageLoader.loadImage(url, imageView);
            // A freshly created view has no layout params yet, so each image gets width by height.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(width, height);
            }
            addView(imageView, params);
        }
    }

    public interface ImageSource<T> {

        String getUrl(T bean);

        /**
         * 当选中切换的时候回调
         */
        void onSelectionChanged(T bean, boolean selected);

        /**
         * @return 如果不想使用默认的，重写次方可改变
         */
        int getWidth();


        /**
         * @return 如果不想使用默认的，重写次方可改变
         */
        int getHeight();
    }

    /**
     * Partial ImageSource whose size methods return 0, which makes tiles wrap their content;
     * subclasses supply only the URL and the selection callback.
     */
    public static abstract class ImageSourceBase<T> implements ImageSource<T> {

        @Override
        public int getWidth() {
            return 0;
        }

        @Override
        public int getHeight() {
            return 0;
        }
    }

    @Override
    public int getChildId() {
        return 0;
    }
}
