/*
 * Dialog hosting an ArchiveUploadPage for a logged-in user; otherwise a login is requested. While
 * bound it listens to RefreshObserver and ArchiveEventHub, and any refresh or archive result
 * closes it. Binding adds it to both registries and onDestroy removes it, so those two steps must
 * stay paired. Closing with a non-empty form first asks for confirmation through a MessageDialog;
 * with an empty form it closes at once.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.floating.FloatingManager;
import app.archive.ArchiveEventHub;
import app.archive2.ArchiveResultListener;
import app.cache.refresh.RefreshObserver;
import app.dialog2.DialogManager;
import app.login.LoginManager;
import app.archive.review.ArchiveUploadPage;
import app.ui.dialog.BaseDialog;
import app.resource.StringResources;

public class ExitDialog extends BaseDialog<ArchiveUploadPage> implements RefreshObserver.RefreshListener, ArchiveResultListener {

    public static void ensureLoginAndShow(Context context) {
        if (LoginManager.getInstance().hasUserId()) {
            new ExitDialog(context).show();
        } else {
            LoginManager.getInstance().requestLogin((Activity) context, 1001);
        }
    }

    public ExitDialog(Context context) {
        super(context);
    }

    @Override
    public ArchiveUploadPage createContent() {
        return ArchiveUploadPage.newInstance(context);
    }

    @Override
    public void onBindContent(ArchiveUploadPage content) {
        // Registration happens at bind time rather than in the constructor, so a dialog that is
        // never bound is never added to either registry.
        RefreshObserver.getInstance().add(this);
        ArchiveEventHub.getInstance().add(this);
        content.setCloseClickListener(view -> onOpenClick(view));
        content.actionButton.setOnClickListener(view -> onCloseClick(content, view));
    }

    private void onOpenClick(View view) {
        // The page's close control routes here and calls dismissAllFor on the context, rather than
        // dismissing only this dialog.
        DialogManager.getInstance().dismissAllFor(context);
    }

    private void onCloseClick(ArchiveUploadPage content, View view) {
        if (content.isFormEmpty()) {
            dismiss();
        } else {
            // The negative button carries the exit text and confirms leaving, while the positive
            // button keeps the user in the form. MessageDialog dismisses itself after either
            // listener runs.
            MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
            dialog.setMessage(StringResources.getInstance().getStrings().mTextExitNotice);
            dialog.setPositiveText(StringResources.getInstance().getStrings().mTextKeepGoing);
            dialog.setNegativeText(StringResources.getInstance().getStrings().mTextExit);
            dialog.setNegativeListener2((clickView, confirmDialog) -> {
                onExitConfirmed(clickView, confirmDialog);
            });
            dialog.setPositiveListener2((clickView, confirmDialog) -> confirmDialog.dismiss());
            dialog.show();
        }
    }

    private void onExitConfirmed(View clickView, MessageDialog confirmDialog) {
        dismiss();
    }

    @Override
    public void onResult(String archiveId, boolean suc) {
        dismiss();
    }

    @Override
    public void onRefresh() {
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RefreshObserver.getInstance().remove(this);
        ArchiveEventHub.getInstance().remove(this);
        View content = this.contentView;
        if (content != null) {
            ((ArchiveUploadPage) content).onDestroy();
        }
        // The Activity cast is inside the try, so a non-Activity context is printed rather than
        // thrown.
        try {
            FloatingManager.getInstance().onActivityResumed((Activity) this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
