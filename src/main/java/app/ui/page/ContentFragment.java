package app.ui.page;

import android.app.Activity;
import android.view.LayoutInflater;

import app.activity.ActionCallback;
import app.entity.PageRequest;
import app.ui.base2.BasePage;
import photo.picker.widget.PreviewImageView;

/**
 * Full-screen image page launched for result; the requestCode comes back in the caller's
 * onActivityResult.
 */
public class ContentFragment extends BasePage<PreviewImageView> {

    public static void startWith(Activity activity, String topicId, int requestCode) {
        PageRequest request = new PageRequest();
        request.className = ContentFragment.class.getName();
        request.requestCode = requestCode;
        BasePage.launchForResult(activity, request);
    }

    @Override
    public PreviewImageView createView(Activity activity, LayoutInflater layoutInflater) {
        // The ActionCallback overrides nothing.
        return PreviewImageView.newInstance(activity, new ActionCallback() {
        });
    }
}
