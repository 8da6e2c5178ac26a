/*
 * Singleton handler for normal archives that fills in ArchiveHandler's abstract hooks. It runs the
 * use action with no extra confirmation, and on success starts the game and then a possible
 * restart. Its low-version dialog continues through requestPermissionThenUse when the positive
 * button is pressed.
 */
package app.archive.handler;

import android.text.TextUtils;
import android.view.View;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;

import app.config2.ConfigManager;
import app.dialog.MessageDialog;
import app.resource.StringResources;

/**
 * 普通存档流程控制类
 */
public class NormalArchiveHandler extends ArchiveHandler<NormalArchiveUploadBean> {
    private static volatile NormalArchiveHandler instance;
                private NormalArchiveHandler() {
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to threads that
     * skip the lock.
     */
    public static final NormalArchiveHandler getInstance() {
        if (instance == null) {
            synchronized (NormalArchiveHandler.class) {
                if (instance == null) {
                    instance = new NormalArchiveHandler();
                }
            }
        }
        return instance;
    }

    private void onIgnoreAndGoOn(ArchiveActionBean actionBean, View v, MessageDialog d) {
        // Continuing goes back through the permission request, so extraction starts only after a
        // grant.
        requestPermissionThenUse(actionBean);
    }

    @Override
    public void confirmBeforeUse(ArchiveActionBean actionBean, Runnable action) {
        action.run();
    }

    @Override
    public void onUseSuccess(ArchiveActionBean actionBean) {
        startGame(actionBean);
        // restartIfNeeded(false) runs after startGame has returned.
        ToolApplication.getIns().restartIfNeeded(false);
    }

    @Override
    public void onLowVersion(ArchiveActionBean actionBean) {
        MessageDialog msgDialog = new MessageDialog(actionBean.context);
        final CharSequence message = ConfigManager.getInstance().getConfig().getLowVersionTips();
        // A null or empty configured tip falls back to the shared low-version text.
        msgDialog.setMessage(TextUtils.isEmpty(message) ? StringResources.getInstance().getStrings().mCommonLoweVersionTips : message);
        msgDialog.setPositiveText(StringResources.getInstance().getStrings().mIgnoreAndGoon);
        // The negative button only dismisses the dialog, and the flow does not continue.
        msgDialog.setNegativeListener2((v, dg) -> {
            dg.dismiss();
        });
        msgDialog.setPositiveListener2((v, dg) -> {
            onIgnoreAndGoOn(actionBean, v, dg);
        });
        msgDialog.show();
    }

    @Override
    public void onSkip(ArchiveActionBean actionBean) {

    }

    public void showPrompt(ArchiveActionBean actionBean, String title, String tips, String negativeText, String neutralText, String positiveText, Runnable negativeAction, Runnable positiveAction) {
    }
}
