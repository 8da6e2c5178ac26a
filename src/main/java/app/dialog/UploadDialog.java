/*
 * Dialog hosting an ArchiveReviewFragment for a logged-in user; otherwise a login is requested.
 * The action button dismisses only this dialog, and the close control calls
 * DialogManager.dismissAllFor on the context. onDestroy destroys the fragment and calls
 * FloatingManager's onActivityResumed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.floating.FloatingManager;
import app.archive.review.ArchiveReviewFragment;
import app.dialog2.DialogManager;
import app.login.LoginManager;
import app.ui.dialog.BaseDialog;
import app.util.EventLogger;

public class UploadDialog extends BaseDialog<ArchiveReviewFragment> {

    public static void showIfLoggedIn(Context context) {
        if (LoginManager.getInstance().hasUserId()) {
            new UploadDialog(context).show();
        } else {
            // The cast requires the context to be an Activity.
            LoginManager.getInstance().requestLogin((Activity) context, 1001);
        }
    }

    public UploadDialog(Context context) {
        super(context);
    }

    @Override
    public ArchiveReviewFragment createContent() {
        return ArchiveReviewFragment.newInstance(context);
    }

    @Override
    public void onBindContent(ArchiveReviewFragment content) {
        EventLogger.log("我上传的");
        content.actionButton.setOnClickListener(view -> onConfirmClick(view));
        content.setCloseClickListener(view -> onUploadClick(view));
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    private void onUploadClick(View view) {
        DialogManager.getInstance().dismissAllFor(context);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, so this dialog is gone before the other one is shown.
        super.dismiss();
        // Closing this dialog shows the LogoutDialog registered for the same context again, if any.
        LogoutDialog window = DialogManager.getInstance().findDialog(context, LogoutDialog.class);
        if (window != null) {
            window.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View content = this.contentView;
        if (content != null) {
            ((ArchiveReviewFragment) content).onDestroy();
        }
        // The Activity cast is inside the try, so a non-Activity context only prints the
        // exception.
        try {
            FloatingManager.getInstance().onActivityResumed((Activity) this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
