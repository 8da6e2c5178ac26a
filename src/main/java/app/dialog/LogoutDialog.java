/*
 * Dialog hosting a SearchHeader whose toolbar click leads to a logout confirmation when a user id
 * is present, or to a login request when not. show refreshes ConfigManager's unpass status before
 * showing and starts TrialTimer afterward. dismiss destroys the content, calls FloatingManager's
 * onActivityResumed and resets TrialTimer, so each show starts the timer and each dismiss resets
 * it.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;

import app.floating.FloatingManager;
import app.config2.ConfigManager;
import app.config2.TrialTimer;
import app.login.LoginManager;
import app.search.header.SearchHeader;
import app.ui.dialog.BaseDialog;
import app.resource.StringResources;

public class LogoutDialog extends BaseDialog<SearchHeader> {
    /**
     * Kept as an Activity so that requestLogin, MessageDialog and onActivityResumed receive one
     * without a cast.
     */
    private Activity activity;

    public static void showLogoutDialog(Activity activity) {
        new LogoutDialog(activity).show();
    }

    public LogoutDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public SearchHeader createContent() {
        return SearchHeader.newInstance(context);
    }

    @Override
    public void onBindContent(SearchHeader content) {
        content.setCloseClickListener(view -> onCancelClick(view));
        // The close listener only dismisses; the toolbar is what triggers the logout flow.
        content.toolbar.setOnClickListener(view -> onLogoutClick(view));
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onLogoutClick(View view) {
        if (LoginManager.getInstance().hasUserId()) {
            new MessageDialog(activity)
                    .setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle)
                    .setDialogMessage(StringResources.getInstance().getStrings().mTextConfirmExitAccount)
                    .setPositiveText(StringResources.getInstance().getStrings().mTextExitAccount)
                    .setNegativeText(StringResources.getInstance().getStrings().mTextClose)
                    .setPositiveListener2((clickView, dialog) -> {
                        // Logout runs only from the positive (exit-account) button; the other
                        // button just closes the confirmation.
                        LoginManager.getInstance().logout();
                    })
                    .show();
        } else {
            LoginManager.getInstance().requestLogin(activity, 1001);
        }
    }

    @Override
    public void dismiss() {
        // Teardown lives in dismiss rather than onDestroy, so the content view is destroyed on
        // every dismiss.
        super.dismiss();
        View content = this.contentView;
        if (content != null) {
            ((SearchHeader) content).onDestroy();
        }
        FloatingManager.getInstance().onActivityResumed(activity);
        TrialTimer.getInstance().reset();
    }

    @Override
    public void show() {
        // This runs before super.show, so the status is updated before the content appears.
        ConfigManager.getInstance().updateUnPassStatus();
        super.show();
        TrialTimer.getInstance().start();
    }

}
