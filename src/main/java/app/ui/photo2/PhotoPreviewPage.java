/*
 * Previews a photo list shared through the static previewPhotos field, lets the user change which
 * photos are checked, and returns the selection as the activity result. setPreviewPhotos must be
 * called before loadIfNeeded, which rebuilds selectedPhotos from the checked flags and shows the
 * list at the start position. Because previewPhotos is static, every instance shares the same list
 * until it is replaced.
 */
package app.ui.photo2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.photo.PhotoListView;
import app.presenter.base.BaseListPresenter;
import app.util.StreamUtils;
import app.util.ToastUtil;

import java.util.ArrayList;

public class PhotoPreviewPage extends BaseListPresenter<PhotoListView> {

    private ArrayList<PhotoBean> selectedPhotos;
    /**
     * The list is stored as given, so the checked flags written here land on the same PhotoBean
     * objects that the caller holds.
     */
    private static ArrayList<PhotoBean> previewPhotos;
    private int maxNum = 0;
    private int maxSelectableNum = 0;
    private int position = 0;
    private long maxSize = 0; //上个页面传递过来的图片大小上限制

    public static void setPreviewPhotos(ArrayList<PhotoBean> photoList) {
        previewPhotos = photoList;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // "num" becomes maxNum, which caps selection in toggleSelection; "max_num" only appears in
        // the limit toast.
        maxNum = args.getInt("num", 0);
        maxSelectableNum = args.getInt("max_num", 3);
        position = args.getInt("position", 0);
        maxSize = args.getLong("max_size", 1024L * 1024 * 5);
    }

    public boolean isChecked(int position) {
        PhotoBean photo = previewPhotos.get(position);
        return photo != null && photo.checked;
    }

    /**
     * Each change reports the new count and whether the photo is now checked to the view. An
     * oversized photo reports false and leaves the selection unchanged; at the cap, only a toast
     * is shown.
     */
    public void toggleSelection(int position) {
        PhotoBean photo = previewPhotos.get(position);
        if (selectedPhotos.contains(photo)) {
            photo.checked = false;
            selectedPhotos.remove(photo);
            model.onPhotoStatusChanged(selectedPhotos.size(), false);
            model.showLoading();
        } else {
            if (selectedPhotos.size() < maxNum) {
                if (photo.size > maxSize) {
                    ToastUtil.getInstance().show(String.format("图片大小不超过%s，请重新选择~", StreamUtils.formatSize(maxSize)));
                    model.onPhotoStatusChanged(selectedPhotos.size(), false);
                    return;
                }
                photo.checked = true;
                selectedPhotos.add(photo);
                model.onPhotoStatusChanged(selectedPhotos.size(), true);
                model.showLoading();
            } else {
                ToastUtil.getInstance().show(String.format("所选的图片不能超过%s张~", maxSelectableNum));
            }
        }
    }

    public void confirmSelection() {
        Intent intent = new Intent();
        // Returned under "data_selected", the same key PhotoPickPage reads for its earlier
        // selection.
        intent.putParcelableArrayListExtra("data_selected", selectedPhotos);
        activity.setResult(Activity.RESULT_OK, intent);
        finishActivity();
    }

    @Override
    public void loadIfNeeded() {
        super.loadIfNeeded();
        // A fresh list on every load, rebuilt from the checked flags already on the shared photos.
        selectedPhotos = new ArrayList<>(); //每次都要实例化

        if (previewPhotos != null && !previewPhotos.isEmpty()) {
            for (PhotoBean photo : previewPhotos) {
                if (photo.checked) {
                    selectedPhotos.add(photo);
                }
            }
        }

        // previewPhotos must be non-null and contain position, because get(position) runs here
        // without a check.
        model.showPhotoList(previewPhotos, selectedPhotos.size(), position, previewPhotos.get(position).checked);
    }
}
