/*
 * Drives a three-column photo picker list that acts as the PhotoView of its PhotoPickPage
 * presenter. Grid cells report clicks to onPageChanged. Position 0 with camera support asks for
 * permission and then starts the camera with REQUEST_CAMERA. Any other position toggles selection.
 * onPhotoRemoved opens the full grid viewer with REQUEST_PICK. The host must forward activity
 * results to onPickResult, which sends each request code back to the presenter.
 */
package photo.picker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.activity.PermissionCallback;
import app.photo.PhotoView;
import app.nav.NavRouter;
import app.ui.page.PhotoGridFragment;
import app.ui.photo2.PhotoPickPage;
import app.ui.archive.list.LinearListCard;
import app.ui.base.BaseViewHolder;
import app.viewer.photo.PhotoPickHolder;

import java.util.ArrayList;

/**
 * 照片浏览适配器
 */
public class PhotoPickerAdapter extends LinearListCard<PhotoPickPage, PhotoBean> implements PhotoView {

    /**
     * Public so the host can match it. The three request codes must stay distinct for the routing
     * in onPickResult to work.
     */
    public static final int REQUEST_PICK = 1111;
    private static final int REQUEST_CAMERA = 10;
    private static final int REQUEST_PREVIEW = 11;

    private Activity activity;


    public PhotoPickerAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        presenter = new PhotoPickPage();
        // The model, handler and activity are wired before onReload, so any callbacks from the
        // reload already reach this adapter.
        presenter.setModel(this);
        presenter.setHandler(handler);
        presenter.setActivity(activity);
        presenter.onReload();
    }

    public static PhotoPickerAdapter newInstance(Activity activity) {
        return new PhotoPickerAdapter(activity);
    }

    @Override
    public PhotoPickPage createPresenter() {
        return new PhotoPickPage();
    }

    public void onPickResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PREVIEW) {
                presenter.takePhotoResult();
            } else if (requestCode == REQUEST_PICK) {
                // This code expects data to be non-null and to carry the selected list under the
                // data_selected extra.
                ArrayList<PhotoBean> selectedPhotos = data.getParcelableArrayListExtra("data_selected");
                presenter.restoreSelection(selectedPhotos);
            } else if (requestCode == REQUEST_CAMERA) {
                // A camera result starts a second check using REQUEST_PREVIEW, and that result's
                // OK then reaches takePhotoResult.
                presenter.retryCameraCheck(REQUEST_PREVIEW);
            }
        }
    }

    public void reload() {
        presenter.confirmSelection();
    }

    @Override
    public void onPhotoLoadStart() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageChanged(int position) {
        // Only the first cell, and only while the camera is supported, opens the camera; every
        // other case toggles selection.
        if (position == 0 && presenter.isSupportCamera()) {
            NavRouter.requestPermission(context, new PermissionCallback() {
                @Override
                public void onPermissionSuc() {
                    super.onPermissionSuc();
                    presenter.takePhoto(REQUEST_CAMERA);
                }
            });
        } else {
            presenter.toggleSelection(position);
        }
    }

    @Override
    public void onPhotoRemoved(int position) {
        // With the camera tile at index 0, the list passed on skips it and the position shifts
        // down by one; for example, cell 3 opens photo 2. Nothing opens unless dataList holds more
        // than one entry.
        if (presenter.isSupportCamera() && position > 0) {
            ArrayList<PhotoBean> list = new ArrayList<>();
            if (null != dataList && dataList.size() > 1) {
                for (int i = 1; i < dataList.size(); i++) {
                    list.add(dataList.get(i));
                }
                PhotoGridFragment.openGrid(activity, list, presenter.getMaxSelectableNum(),
                        position - 1,
                        presenter.getMaxNum(),
                        presenter.getMaxSize(), REQUEST_PICK);
            }
        } else {
            if (null != dataList && dataList.size() > 1) {
                ArrayList<PhotoBean> list = new ArrayList<>(dataList);
                // Without a camera tile the whole list is passed and the position is used
                // unchanged.
                PhotoGridFragment.openGrid(activity, list, presenter.getMaxSelectableNum(),
                        position,
                        presenter.getMaxNum(),
                        presenter.getMaxSize(), REQUEST_PICK);
            }
        }
    }

    @Override
    public BaseViewHolder createHolder(View itemView, int viewType) {
        // Each holder takes the presenter's camera flag and uses this adapter as its click
        // listener.
        return new PhotoPickHolder(itemView)
                .setSupportCamera(presenter.isSupportCamera())
                .setChoicePhotoModel(PhotoPickerAdapter.this);
    }

    @Override
    public View createItemView(Context context, int viewType) {
        return new PhotoGridItemView(context);
    }

    @Override
    public boolean shouldDrawDivider(int layoutPosition, RecyclerView parent) {
        return true;
    }

    @Override
    public int getSpanCount() {
        return 3;
    }

    @Override
    public void refreshEmptyState() {
        // The status view is hidden whenever the empty state is refreshed.
        hideStatus();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        presenter.loadIfNeeded();
    }

    public void setBundle(Bundle bundle) {
        // Arguments are set before lazyLoad, so loadIfNeeded sees them.
        presenter.setArguments(bundle);
        lazyLoad();
    }

}
