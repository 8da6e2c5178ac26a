/*
 * A photo grid page opened for a result around a PhotoSelectBar. Limits and position travel as
 * intent extras, but the photo list is handed over through PhotoPreviewPage.setPreviewPhotos
 * instead. The extras reach the view in onBundleReady and again in refreshData, which then loads
 * the data.
 */
package app.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;

import com.ralrivia.tool.bean.community.PhotoBean;

import app.entity.PageRequest;
import app.ui.photo2.PhotoPreviewPage;
import app.ui.base2.BasePage;
import photo.picker.widget.PhotoSelectBar;

import java.util.ArrayList;

public class PhotoGridFragment extends BasePage<PhotoSelectBar> {
    private PhotoSelectBar gridView;

    public static void openGrid(Activity context,
                               ArrayList<PhotoBean> photos,
                               int maxNum,
                               int position,
                               int num,
                               long maxSize,
                               int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("has_title", false);
        intent.putExtra("f_translucent", 1);
        intent.putExtra("position", position);
        intent.putExtra("num", num);
        intent.putExtra("max_num", maxNum);
        intent.putExtra("max_size", maxSize);
        // The photos are not put in the intent, so they must be set here before the page reads
        // them.
        PhotoPreviewPage.setPreviewPhotos(photos);
        PageRequest request = new PageRequest();
        request.className = PhotoGridFragment.class.getName();
        // Replaces the request's default intent with the one built above.
        request.intent = intent;
        request.requestCode = requestCode;
        BasePage.launchForResult(context, request);
    }

    @Override
    public void onBundleReady(PageRequest request) {
        super.onBundleReady(request);
        // gridView is null until createView runs, so extras given earlier are applied only in
        // refreshData.
        if (gridView != null) {
            gridView.setBundle(request.intent.getExtras());
        }
    }

    @Override
    public PhotoSelectBar createView(Activity activity, LayoutInflater layoutInflater) {
        gridView = PhotoSelectBar.newInstance(activity);
        return gridView;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (gridView != null) {
            // Extras are set again before loadData so the grid loads with the current limits.
            gridView.setBundle(request.intent.getExtras());
            gridView.loadData();
        }
    }
}
