/*
 * Dialog hosting a DeleteAllArchivesPage, shown only to a logged-in user; otherwise a login is
 * requested. The page's close listener calls DialogManager.dismissAllFor on this context, while
 * its action button dismisses only this dialog. On destroy it tears down the page and calls
 * FloatingManager's onActivityResumed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.floating.FloatingManager;
import app.dialog2.DialogManager;
import app.login.LoginManager;
import app.ui.dialog.BaseDialog;
import app.ui.page.archive.delete.DeleteAllArchivesPage;
import app.util.EventLogger;

public class DownloadDialog extends BaseDialog<DeleteAllArchivesPage> {

    public static void checkLoginAndShow(Context context) {
        if (LoginManager.getInstance().hasUserId()) {
            new DownloadDialog(context).show();
        } else {
            // The cast requires the context to be an Activity; request code 1001 is passed along
            // with the login request.
            LoginManager.getInstance().requestLogin((Activity) context, 1001);
        }
    }

    public DownloadDialog(Context context) {
        super(context);
    }

    @Override
    public DeleteAllArchivesPage createContent() {
        return DeleteAllArchivesPage.create(context);
    }

    @Override
    public void onBindContent(DeleteAllArchivesPage content) {
        EventLogger.log("我下载的");
        content.setCloseClickListener(view -> onDownloadsClick(view));
        content.actionButton.setOnClickListener(view -> onCloseClick(view));
    }

    private void onDownloadsClick(View view) {
        DialogManager.getInstance().dismissAllFor(context);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View content = this.contentView;
        if (content != null) {
            ((DeleteAllArchivesPage) content).onDestroy();
        }
        // The cast sits inside the try, so a non-Activity context only prints a ClassCastException
        // instead of failing the destroy.
        try {
            FloatingManager.getInstance().onActivityResumed((Activity) this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
