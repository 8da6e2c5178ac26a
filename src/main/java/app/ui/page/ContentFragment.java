/*
 * A page that shows one image, chosen by a topic id carried as the "topic_id" extra, and is opened
 * for a result.
 */
package app.ui.page;

import android.app.Activity;
import android.view.LayoutInflater;

import app.activity.ActionCallback;
import app.entity.PageRequest;
import app.ui.base2.BasePage;
import photo.picker.widget.PreviewImageView;

public class ContentFragment extends BasePage<PreviewImageView> {

    /**
     * Writes into request.intent without assigning it, so this relies on PageRequest providing an
     * intent.
     */
    public static void startWith(Activity activity, String topicId, int requestCode) {
        PageRequest request = new PageRequest();
        request.className = ContentFragment.class.getName();
        request.requestCode = requestCode;
        request.intent.putExtra("topic_id", topicId);
        BasePage.launchForResult(activity, request);
    }

    @Override
    public PreviewImageView createView(Activity activity, LayoutInflater layoutInflater) {
        // The ActionCallback overrides nothing. The page shows the image its topic id names.
        PreviewImageView view = PreviewImageView.newInstance(activity, new ActionCallback() {
        });
        // Reads back the same "topic_id" extra that startWith wrote.
        view.setImageUri(request.intent.getStringExtra("topic_id"));
        return view;
    }
}
