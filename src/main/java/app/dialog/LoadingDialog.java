/*
 * Non-cancelable dialog that shows a LoadingPlaceholder while work is in progress. showLoading and
 * hideLoading both hop to the main thread through the application's runOnMainThread, so callers on
 * any thread can use them. Hiding goes through DialogManager by dialog type, so the caller needs
 * no reference to the shown instance.
 */
package app.dialog;

import android.content.Context;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog2.DialogManager;
import app.ui.card.LoadingPlaceholder;
import app.ui.dialog.BaseDialog;

public class LoadingDialog extends BaseDialog<LoadingPlaceholder> {

    public static void showLoading(final Context context) {
        ToolApplication.mApplication.runOnMainThread(() -> new LoadingDialog(context).show());
    }

    public static void hideLoading(final Context context) {
        ToolApplication.mApplication.runOnMainThread(() -> DialogManager.getInstance().dismissByType(context, LoadingDialog.class));
    }

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    public LoadingPlaceholder createContent() {
        return new LoadingPlaceholder(context);
    }

    /**
     * The placeholder takes no data, so there is nothing to bind.
     */
    @Override
    public void onBindContent(LoadingPlaceholder content) {

    }
}
