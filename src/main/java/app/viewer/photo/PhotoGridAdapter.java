/*
 * Feeds a grid of photo thumbnails from a list of PhotoBean, reusing each cell through a
 * GridItemTag that caches its image and delete views. Every getView call rebinds the image, the
 * click callback and the delete badge for its position. A delete click removes the photo from the
 * list the adapter holds, which is the one the caller passed in, and refreshes the grid. An item
 * click is forwarded to the listener with its position.
 */
package app.viewer.photo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrivia.tool.bean.community.PhotoBean;

import java.util.List;

import app.image.ImageLoader;
import app.ui.widget2.RatioBadgeLayout;

public class PhotoGridAdapter extends BaseAdapter {

    private List<PhotoBean> photos;
    private boolean selectable;
    private Context context;
    private OnItemClickListener listener;

    public PhotoGridAdapter(Context context, List<PhotoBean> photos, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.photos = photos;
    }

    private void bindItem(int position, View view) {
        GridItemTag tag = (GridItemTag) view.getTag();
        ImageLoader.loadImageWith(photos.get(position).filePath, tag.imageView, ImageLoader.smallRoundedOptions());
        view.setOnClickListener(v -> onItemClick(position, v));
        // The badge shows only while selectable is set; setSelectable only stores the flag, so
        // visible cells change when getView next binds them.
        tag.deleteView.setVisibility(selectable ? View.VISIBLE : View.GONE);
        tag.deleteView.setOnClickListener(v -> onDeleteClick(position, v));
    }

    private void onItemClick(int position, View v) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    private void onDeleteClick(int position, View v) {
        // The check skips a position that a listener captured before the list shrank, e.g. index 4
        // after the list fell to four photos.
        if (position < photos.size()) {
            photos.remove(position);
            notifyDataSetChanged();
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;

    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            RatioBadgeLayout gridItem = RatioBadgeLayout.create(context);
            convertView = gridItem;
            GridItemTag gridTag = new GridItemTag();
            gridTag.imageView = gridItem.ratioLayout;
            gridTag.deleteView = gridItem.label;
            convertView.setTag(gridTag);
        }
        bindItem(position, convertView);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public class GridItemTag {
        public ImageView imageView;
        public View deleteView;
    }
}
