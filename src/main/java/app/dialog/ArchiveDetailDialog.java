/*
 * Fetches one archive by id and shows it in a dialog whose content is an ArchiveDetailView.
 * loadAndShow shows a loading dialog, starts an ArchiveDetailRequest, and in the request's
 * onFinish callback builds the dialog from the returned EntityArchiveBean. setArchive must run
 * before show, because onBindContent hands the stored archive to the view. A forbidden archive
 * opens only for the user whose id matches its userId; anyone else gets a toast instead.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive.list.item.ArchiveDetailView;
import app.archive.share.ArchiveDetailRequest;
import app.login.LoginManager;
import app.net.callback.ResponseDispatcher;
import app.ui.dialog.BaseDialog;
import app.util.EventLogger;
import app.util.ToastUtil;

public class ArchiveDetailDialog extends BaseDialog<ArchiveDetailView> {
    private EntityArchiveBean archive;

    public static void loadAndShow(final Context context, String archiveId) {
        // A null context or an empty id returns without showing loading or sending any request.
        if (context == null || TextUtils.isEmpty(archiveId)) return;
        LoadingDialog.showLoading(context);
        ArchiveDetailRequest archiveDetailRequest = new ArchiveDetailRequest();
        archiveDetailRequest.setId(archiveId);
        archiveDetailRequest.setCallback(new ResponseDispatcher<EntityArchiveBean>() {
            @Override
            public void onSuccess(ResponseBean<EntityArchiveBean> responseBean) {
                super.onSuccess(responseBean);
                // Both onSuccess and onFinish hide the loading dialog, so it is removed whichever
                // of them the dispatcher invokes.
                LoadingDialog.hideLoading(context);
            }

            @Override
            public void onFinish(ResponseBean<EntityArchiveBean> responseBean) {
                super.onFinish(responseBean);
                LoadingDialog.hideLoading(context);
                EntityArchiveBean data = responseBean.data;
                if (data.isForbid()) {
                    String currentUserId = LoginManager.getInstance().getUserId();
                    // Ownership is decided by comparing the logged-in user id with the archive's
                    // userId as strings.
                    boolean isByMe = TextUtils.equals(currentUserId, data.userId);
                    if (!isByMe) {
                        ToastUtil.getInstance().show("该存档不存在或已删除");
                        return;
                    }
                }
                new ArchiveDetailDialog(context)
                        .setArchive(data)
                        .show();
            }
        });
        archiveDetailRequest.start();
    }

    public ArchiveDetailDialog(Context context) {
        super(context);
    }

    @Override
    public ArchiveDetailView createContent() {
        return ArchiveDetailView.create(context);
    }

    @Override
    public void onBindContent(ArchiveDetailView content) {
        EventLogger.log("存档详情");
        // The action button only dismisses this dialog.
        content.actionButton.setOnClickListener(view -> onCloseClick(view));
        content.setEntityData(this.archive);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    public ArchiveDetailDialog setArchive(EntityArchiveBean archive) {
        this.archive = archive;
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown of the detail view happens only if content was ever created.
        View content = this.contentView;
        if (content != null) {
            ((ArchiveDetailView) content).onDestroy();
        }
    }
}
