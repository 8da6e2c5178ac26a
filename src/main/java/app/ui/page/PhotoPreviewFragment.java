/*
 * A full-screen photo preview opened without a result. The photo list and start position arrive as
 * intent extras and are read in onBundleReady. loadContent passes them to a PhotoPreviewLayout,
 * and tapping a picture closes the host activity.
 */
package app.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.entity.PageRequest;
import app.ui.base2.BasePage;
import photo.picker.widget.PhotoPreviewLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewFragment extends BasePage<PhotoPreviewLayout> {
    private PhotoPreviewLayout previewView;
    private List<PhotoBean> photos;
    private int position;

    public static void openPreview(Activity activity, ArrayList<PhotoBean> photos, int position) {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data", photos);
        intent.putExtra("position", position);
        intent.putExtra("has_title", false);
        // f_translucent is 0 here, while the grid page sends 1.
        intent.putExtra("f_translucent", 0);
        PageRequest request = new PageRequest();
        request.className = PhotoPreviewFragment.class.getName();
        request.intent = intent;
        BasePage.launch(activity, request);
    }

    @Override
    public void onBundleReady(PageRequest request) {
        super.onBundleReady(request);
        Bundle bundle = request.intent.getExtras();
        // Sets the bundle's class loader so the PhotoBean entries can be unparcelled from the
        // extras.
        bundle.setClassLoader(getClass().getClassLoader());
        photos = bundle.getParcelableArrayList("data");
        // Position defaults to 0 when the extra is missing.
        position = bundle.getInt("position", 0);

    }

    private void onCloseClick(View v) {
        activity.finish();
    }

    @Override
    public PhotoPreviewLayout createView(Activity activity, LayoutInflater layoutInflater) {
        previewView = PhotoPreviewLayout.newInstance(activity);
        previewView.setPictureClickListener(v -> onCloseClick(v));
        return previewView;
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // photos is null when the "data" extra is missing, and then nothing is shown.
        if (photos != null) {
            previewView.showPhotos(photos, position);
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
    }
}
