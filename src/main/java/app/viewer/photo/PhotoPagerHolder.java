/*
 * Shows a photo's thumbnail in an ImageItemView sized to the image. bind first preloads the
 * thumbnail through ImageLoader. Once Glide reports it ready, the view gets the image's pixel
 * size, becomes visible and then loads the same thumbnail with rounded options. On a failed load
 * the view is left as it was.
 */
package app.viewer.photo;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.image.ImageLoader;
import app.ui.base.BaseViewHolder;
import app.ui.icon.ImageItemView;

public class PhotoPagerHolder extends BaseViewHolder<PhotoBean, ImageItemView> {
    public PhotoPagerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(PhotoBean model, int position) {
        super.bind(model, position);
        ImageLoader.preloadMedia(model.thumbnail, new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object loadModel, Target<Object> target, boolean isFirstResource) {
                // Returning false leaves Glide's usual failure handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object loadModel, Target<Object> target, DataSource dataSource, boolean isFirstResource) {
                // Size the view to the loaded image, then show the thumbnail in it
                itemView.post(() -> {
                    int width = 0;
                    int height = 0;
                    if (resource instanceof Bitmap) {
                        width = ((Bitmap) resource).getWidth();
                        height = ((Bitmap) resource).getHeight();
                    } else if (resource instanceof Drawable) {
                        width = ((Drawable) resource).getIntrinsicWidth();
                        height = ((Drawable) resource).getIntrinsicHeight();
                    }
                    view.setImageSize(width, height);
                    view.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageWith(model.thumbnail, view, ImageLoader.roundedOptions());
                });
                // False lets Glide still deliver the resource to its target.
                return false;
            }
        });
    }
}
