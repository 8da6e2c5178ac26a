/*
 * Pages through a list of PhotoBean in a ViewPager, keeping a prebuilt list of PhotoView that is
 * indexed by the same position as the photos. instantiateItem attaches the view for a position and
 * tags it with the photo's path as its transition name. It also starts loading the image into that
 * view and wires taps and long presses to the PagerListener. notifyDataSetChanged rebuilds the
 * views before the pager refreshes. release drops the listener, the views and the context, and
 * clears the caller's photo list.
 */
package app.viewer.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.ralrivia.tool.bean.community.PhotoBean;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

import app.load.request.ImageRequest;

public class PhotoPagerAdapter extends PagerAdapter {

    private ArrayList<PhotoView> pages;
    private String transitionName;
    private List<PhotoBean> photos;
    private PagerListener listener;
    private Context context;

    public interface PagerListener {
        void onPhotoTap();

        void onPageLongClick(int position);

        void onPhotoLongPress();
    }

    public PhotoPagerAdapter(Context context, List<PhotoBean> photos, PagerListener listener) {
        this.photos = photos;
        this.listener = listener;
        this.context = context;
        pages = new ArrayList<>();
        // Views must exist before the pager first calls instantiateItem, which reads pages by
        // position.
        rebuildPages();
    }

    public void rebuildPages() {
        pages.clear();
        int count = photos.size();
        // Two photos get three page views
        if (count == 2) {
            count = 3;
        }
        for (int i = 0; i < count; ++i) {
            PhotoView photoView = new PhotoView(context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            photoView.setLayoutParams(lp);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pages.add(photoView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view the pager holds for this page, which may be one from before a
        // rebuild.
        container.removeView((View) object);
    }

    /**
     * The listener checks in the page callbacks turn later taps into no-ops once this has run.
     */
    public void release() {
        listener = null;
        if (photos != null) {
            photos.clear();
            photos = null;
        }
        if (pages != null) {
            pages.clear();
            pages = null;
        }
        context = null;
    }

    public void setTransitionName(String transitionName) {
        this.transitionName = transitionName;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // A list size is never negative, so every page gets POSITION_NONE. After a change the
        // pager destroys and re-instantiates each page, which then takes its view from the rebuilt
        // list.
        if (photos.size() >= 0) {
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
        PhotoView page = pages.get(position);
        container.addView(page);
        PhotoBean bean = photos.get(position);
        // Using the file path as transition name lets a shared-element transition match this page
        // to a view given the same path.
        ViewCompat.setTransitionName(page, bean.filePath);
        new ImageRequest().with(context).url(bean.filePath).into(page).start();
        page.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null)
                    listener.onPhotoTap();
            }

            // Taps on and beside the photo both report onPhotoTap.
            public void onOutsidePhotoTap() {
                if (listener != null)
                    listener.onPhotoTap();
            }
        });
        // A long press reports onPageLongClick with this page's position and consumes the event.
        page.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onPageLongClick(position);
            }
            return true;
        });
        return page;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding first means pages re-instantiated by the refresh get fresh views.
        rebuildPages();
        super.notifyDataSetChanged();
    }
}
