/*
 * Non-cancelable dialog that shows a message in a LoadingPlaceholder. showTip builds and shows it
 * with the given message on the main thread, and hideTip dismisses it by type through
 * DialogManager, also on the main thread.
 */
package app.dialog;

import android.content.Context;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog2.DialogManager;
import app.ui.card.LoadingPlaceholder;
import app.ui.dialog.BaseDialog;

public class TipDialog extends BaseDialog<LoadingPlaceholder> {
    private String message;

    public static void showTip(final Context context, final String message) {
        ToolApplication.mApplication.runOnMainThread(() -> new TipDialog(context).setMessage(message).show());
    }

    public static void hideTip(final Context context) {
        ToolApplication.mApplication.runOnMainThread(() -> DialogManager.getInstance().dismissByType(context, TipDialog.class));
    }

    public TipDialog(Context context) {
        super(context);
        this.fitHeight = false;
        setCancelable(false);
    }

    @Override
    public boolean useToolBar() {
        return false;
    }

    @Override
    public LoadingPlaceholder createContent() {
        return new LoadingPlaceholder(this.context);
    }

    @Override
    public void onBindContent(LoadingPlaceholder content) {
        // The message is applied only here, so calling setMessage after binding does not change
        // the shown text.
        content.messageView.setText(this.message);
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        return this;
    }

}
