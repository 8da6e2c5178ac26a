/*
 * Provides the single downloader instance and its low-version dialog. When the installed game is
 * judged too old, the dialog lets the user either cancel the download, which goes down the shared
 * failure path, or continue with downloadArchive anyway. All other download steps come from
 * LorreNixBase.
 */
package app.archive.task.download;

import android.text.TextUtils;
import android.view.View;

import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;

import app.config2.ConfigManager;
import app.dialog.MessageDialog;
import app.resource.StringResources;

public class ArchiveDownloader extends LorreNixBase<NormalArchiveUploadBean> {

    private static volatile ArchiveDownloader instance = null;

    private ArchiveDownloader() {
    }

    public final static ArchiveDownloader getInstance() {

        // Double-checked locking. The volatile field makes sure a thread that skips the lock sees
        // a fully built instance.
        if (instance == null) {

            synchronized (ArchiveDownloader.class) {
                if (instance == null) {
                    instance = new ArchiveDownloader();
                }
            }
        }
        return instance;
    }

    @Override
    public void showLowVersionTips(final ArchiveActionBean actionBean) {
        MessageDialog dialog = new MessageDialog(actionBean.context);

        CharSequence content = ConfigManager.getInstance().getConfig().getLowVersionTips();

        // The tip text from the remote config takes priority. The bundled string is used only when
        // that text is null or empty.
        if (TextUtils.isEmpty(content)) {
            content = StringResources.getInstance().getStrings().mCommonLoweVersionTips;
        }

        dialog.setTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
        dialog.setMessage(content);
        dialog.setPositiveText(StringResources.getInstance().getStrings().mIgnoreAndGoon);
        dialog.setNegativeText(StringResources.getInstance().getStrings().mTextCancel);
        dialog.setNegativeListener2((v, d) -> {
            onCancelClick(actionBean, v, d);
        });
        dialog.setPositiveListener2((v, d) -> {
            onGoOnClick(actionBean, v, d);
        });
        dialog.show();
    }

    /**
     * Cancel sets both fail and cancel. The shared failure path then drops the task and calls
     * actionBean.onFail.
     */
    private void onCancelClick(final ArchiveActionBean actionBean, View v, MessageDialog dialog) {
        actionBean.isFail = true;
        actionBean.cancel = true;
        onDownloadFail(actionBean);
    }

    private void onGoOnClick(final ArchiveActionBean actionBean, View v, MessageDialog dialog) {
        // Calls downloadArchive directly and skips the version check in onConfigLoaded, so the
        // dialog does not appear again.
        downloadArchive(actionBean);
    }
}
