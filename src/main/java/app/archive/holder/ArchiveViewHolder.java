/*
 * Shows one EntityArchiveBean as a row of an ArchiveItemView and turns its three click targets
 * into archive actions. The top row opens the detail dialog. The download button first checks the
 * forbid flag against the logged-in user, then skips keys that are already downloading or cached,
 * and uses the stored DAO progress to choose between startArchive and openArchive. The more icon
 * shows a delete confirmation that passes the item to LorreNixManager. Each ArchiveController
 * method only forwards to the controller given through setListener.
 */
package app.archive.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.config.ConfigBean;

import app.archive.LorreNixManager;
import app.archive.db.ArchiveDao;
import app.archive.handler.NormalArchiveHandler;
import app.archive.list.item.ArchiveItemView;
import app.archive.task.download.ArchiveDownloader;
import app.archive2.ArchiveController;
import app.config2.ConfigManager;
import app.dialog.ArchiveDetailDialog;
import app.dialog.MessageDialog;
import app.login.LoginManager;
import app.resource.StringResources;
import app.ui.base.BaseViewHolder;
import app.util.ToastUtil;

/**
 * 单个存档的View Holder类
 */
public class ArchiveViewHolder extends BaseViewHolder<EntityArchiveBean, ArchiveItemView>
        implements ArchiveController{

    /**
     * Target for every ArchiveController call this holder receives; while it is null, the void
     * methods do nothing and the boolean methods return false.
     */
    private ArchiveController controller;
    /**
     * Passed to view.bind in onBindData together with showIcon, so a change takes effect only at
     * the next bind.
     */
    private boolean selectable;
    private boolean showIcon;

    /**
     * Listeners are registered once per holder and read the data field only when clicked, so they
     * always act on whatever item is currently bound.
     */
    public ArchiveViewHolder(View itemView) {
        super(itemView);
        view.topRow.setOnClickListener(this::onOpenClick);
        view.actionView.downloadButton.setOnClickListener(this::onDownloadClick);
        view.actionView.icon.setOnClickListener(this::onMoreClick);
    }

    @Override
    public void onBindData(EntityArchiveBean data) {
        super.onBindData(data);
        view.bind(data, selectable, showIcon);
        // Runs after the view has been filled, on every bind, so each reused row checks the state
        // of its new archive.
        LorreNixManager.getInstance().checkArchiveState(data);
    }

    /**
     * Returns false when nothing is bound; TextUtils.equals treats two nulls as equal, so a bound
     * item with a null primary key matches a null key.
     */
    public boolean matchesKey(String key) {
        return data == null ? false : TextUtils.equals(data.getPrimaryKey(), key);
    }

    @Override
    public void bind(EntityArchiveBean data, int position) {
        super.bind(data, position);
        // Rows alternate by parity: positions 0, 2, 4 get the first colour and 1, 3, 5 the second.
        view.setBackgroundColor(position % 2 == 0 ? 0xFFA3563C : 0xFF914D33);
    }

    @Override
    public void onBound() {
        super.onBound();
        // Refreshes the action button from the bound data after the base class reports binding
        // finished.
        view.actionView.setBtnStatus(data);
    }

    /**
     * 展开存档
     */
    private void onOpenClick(final View view) {
        if (data == null) {
            return;
        }
        ArchiveDetailDialog.loadAndShow(context, data.id);
    }

    /**
     * 下载/打开按钮的点击回调
     */
    private void onDownloadClick(final View view) {
        if (data == null) {
            return;
        }
        // A forbidden archive is refused only when its userId differs from the logged-in user; the
        // owner passes on to startDownload.
        if (data.isForbid() &&
                !TextUtils.equals(data.userId, LoginManager.getInstance().getUserId())) {
            ToastUtil.getInstance().show("该存档不存在或已删除");
            return;
        }
        startDownload();
    }


    /**
     * 更多按钮的点击回调，弹出删除确认
     */
    private void onMoreClick(final View view) {
        if (data == null) {
            return;
        }
        ConfigBean config = ConfigManager.getInstance().getConfig();
        // The config is read on the calling thread and captured by the lambda, and the dialog
        // itself is built on the main thread.
        ToolApplication.mApplication.runOnMainThread(() -> showDeleteDialog(config));
    }

    /**
     * 删除存档
     */
    private void showDeleteDialog(ConfigBean config) {
        // The notice text depends on needDeleteArchiveFile, and every literal "存档" in it is then
        // replaced by the configured module name.
        String notice = config.needDeleteArchiveFile() ?
                StringResources.getInstance().getStrings().mTextNoticeArchiveFileDel
                : StringResources.getInstance().getStrings().mTextNoticeArchiveDel;
        String msg = notice.replace("存档", config.mArchiveModuleName);
        MessageDialog dialog = new MessageDialog(context);
        dialog.setDialogMessage(msg)
                .setPositiveText(StringResources.getInstance().getStrings().mTextConfirm)
                .setNegativeText(StringResources.getInstance().getStrings().mTextCancel)
                .setPositiveListener2(this::onConfirmDelete)
                .show();
    }

    private void onConfirmDelete(final View view, final MessageDialog dialog) {
        // Passes the currently bound data and the flag true to LorreNixManager.checkAndClick.
        LorreNixManager.getInstance().checkAndClick(context, data, true);
    }

    private void startDownload() {
        // Returns silently if this key is already downloading or cached, so repeated taps start
        // nothing new.
        if (ArchiveDownloader.getInstance().isDownloading(data.getPrimaryKey())
                || NormalArchiveHandler.getInstance().isArchiveCached(data.getPrimaryKey())) {
            return;
        }

        // Reads the stored progress from the DAO rather than from the bound bean; no row means the
        // download was never recorded.
        LorreNixFileBean fileBean = ArchiveDao.queryByPrimaryKey(data.getPrimaryKey());

        // 存档已下载完成时直接启动，否则交给下载处理
        if (fileBean != null && fileBean.getProgress() >= fileBean.archiveBean.archiveSize) {
            startArchive(context, data);
        } else {
            openArchive(context, data);
        }
    }

    /**
     * Returns this so calls can be chained; it must be set before binding, because onBindData
     * reads it.
     */
    public ArchiveViewHolder setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
        return this;
    }

    /**
     * Each ArchiveController method below only forwards to controller when one is set.
     */
    @Override
    public void onInit(Context context) {
        if (controller != null) {
            controller.onInit(context);
        }
    }

    @Override
    public boolean isArchiveEnabled() {
        if (controller != null) {
            return controller.isArchiveEnabled();
        }
        return false;
    }

    @Override
    public boolean isDownloading() {
        if (controller != null) {
            return controller.isDownloading();
        }
        return false;
    }

    @Override
    public void openArchive(Context context, EntityArchiveBean bean) {
        if (controller != null) {
            controller.openArchive(context, bean);
        }
    }

    @Override
    public void bindArchive(EntityArchiveBean archive, ArchiveViewHolder viewHolder) {
        if (controller != null) {
            controller.bindArchive(archive, viewHolder);
        }
    }

    @Override
    public void installArchive(Context context, EntityArchiveBean bean) {
        if (controller != null) {
            controller.installArchive(context, bean);
        }
    }

    @Override
    public void startArchive(Context context, EntityArchiveBean bean) {
        if (controller != null) {
            controller.startArchive(context, bean);
        }
    }

    @Override
    public void clear() {
        if (controller != null) {
            controller.clear();
        }
    }

    /**
     * Installs the delegate used by startDownload's startArchive and openArchive calls; it can be
     * replaced at any time.
     */
    public ArchiveViewHolder setListener(ArchiveController listener) {
        controller = listener;
        return this;
    }

    public ArchiveViewHolder setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }
}
