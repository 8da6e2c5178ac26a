/*
 * Pages through a list of PhotoBean using a small pool of zoomable PhotoView instances. It picks a
 * slot by position modulo four and replaces a slot's view when that view is still attached. Each
 * page loads the photo's uriStr into its view. notifyDataSetChanged refills the pool before the
 * refresh, and release clears the caller's photo list and drops the views and context.
 */
package app.viewer.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ralrivia.tool.bean.community.PhotoBean;

import uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

import app.load.request.ImageRequest;

public class PhotoSimplePagerAdapter extends PagerAdapter {

    private List<PhotoBean> photos;
    private ArrayList<ImageView> imageViews;
    private Context context;

    public PhotoSimplePagerAdapter(Context context, List<PhotoBean> photos) {
        this.photos = photos;
        this.context = context;
        imageViews = new ArrayList<>();
        rebuildViews();
    }

    // Four views are reused in rotation for all pages
    public void rebuildViews() {
        imageViews.clear();
        int count = 4;
        for (int i = 0; i < count; ++i) {
            PhotoView photoView = new PhotoView(context);
            // Allows zooming out to half the base scale.
            photoView.setMinimumScale(0.5F);
            imageViews.add(photoView);
        }
    }

    public void release() {
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        if (imageViews != null) {
            imageViews.clear();
            imageViews = null;
        }
        context = null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view the pager holds for this page, which may be one from before a rebuild.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Also reports 0 once release has nulled the list.
        return photos != null && !photos.isEmpty() ? photos.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pool size is never negative, so every page gets POSITION_NONE and is rebuilt after a
        // change, using views from the refilled pool.
        if (imageViews.size() >= 0) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 6 uses slot 2, shared with positions 2 and 10; if page 2 is still attached,
        // page 6 gets a new view that replaces it in the slot.
        int viewIndex = position % 4;
        ImageView view = imageViews.get(viewIndex);
        // A slot whose view still shows another page gets a fresh view.
        if (view.getParent() != null) {
            view = new PhotoView(context);
            ((PhotoView) view).setMinimumScale(0.5F);
            imageViews.set(viewIndex, view);
        }
        container.addView(view);
        PhotoBean bean = photos.get(position);
        new ImageRequest().with(context).url(bean.uriStr).into(view).start();
        view.setOnLongClickListener(v -> {
            // The long press is consumed without further action.
            return true;
        });
        ((PhotoView) view).setOnViewTapListener((view1, x, y) -> {
        });
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        rebuildViews();
        super.notifyDataSetChanged();
    }
}
