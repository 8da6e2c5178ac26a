/*
 * Shows a stored LorreNixFileBean in an ArchiveItemView row, taking all display and archive
 * actions from its nested archiveBean. Binding fills the view with showIcon fixed to false and
 * then hides the picture icon. The download button uses the same forbid and owner check and the
 * same DAO progress choice as the archive holder, but is refused while any download is active. The
 * icon button restores the archive from the record's local file through ArchiveUtils. All
 * ArchiveController calls are forwarded to the controller set through setListener.
 */
package app.archive.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archive.LorreNixManager;
import app.archive.ArchiveUtils;
import app.archive.db.ArchiveDao;
import app.archive.handler.NormalArchiveHandler;
import app.archive.list.item.ArchiveItemView;
import app.archive.task.download.ArchiveDownloader;
import app.archive2.ArchiveController;
import app.dialog.ArchiveDetailDialog;
import app.login.LoginManager;
import app.ui.base.BaseViewHolder;
import app.util.ToastUtil;

/**
 * 单个存档的View Holder类
 */
public class DownloadViewHolder extends BaseViewHolder<LorreNixFileBean, ArchiveItemView>
        implements ArchiveController{

    private boolean selectable;
    /**
     * While this is null, the forwarded ArchiveController calls do nothing and the boolean ones
     * return false.
     */
    private ArchiveController controller;

    public DownloadViewHolder(View itemView) {
        super(itemView);
        view.topRow.setOnClickListener(this::onOpenClick);
        view.actionView.downloadButton.setOnClickListener(this::onDownloadClick);
        view.actionView.icon.setOnClickListener(this::onShareClick);
    }

    /**
     * Compares the file record's own primaryKey, not the nested archiveBean's.
     */
    public boolean matchesKey(String key) {
        return data == null ? false : TextUtils.equals(data.primaryKey, key);
    }

    @Override
    public void bind(LorreNixFileBean data, int position) {
        super.bind(data, position);
        view.setBackgroundColor(position % 2 == 0 ? 0xFFA3563C : 0xFF914D33);
        // The view is filled here rather than in onBindData, and showIcon is always false for
        // downloaded entries.
        view.bind(data.archiveBean, selectable, false);
        LorreNixManager.getInstance().checkArchiveState(data.archiveBean);
        // Hidden after view.bind, so whatever view.bind sets for this icon is always overridden.
        view.picIcon.setVisibility(View.GONE);
    }

    @Override
    public void onBound() {
        super.onBound();
        // Button status comes from the nested archiveBean, not from the file record.
        view.actionView.setBtnStatus(data.archiveBean);
    }

    /**
     * 展开存档
     */
    private void onOpenClick(final View view) {
        if (data == null) {
            return;
        }
        ArchiveDetailDialog.loadAndShow(context, data.archiveBean.id);
    }

    /**
     * 下载/打开按钮的点击回调
     */
    private void onDownloadClick(final View view) {
        if (data == null) {
            return;
        }
        // The owner of a forbidden archive may still proceed; anyone else gets a toast and nothing
        // else happens.
        if (data.archiveBean.isForbid() &&
                !TextUtils.equals(data.archiveBean.userId,
                        LoginManager.getInstance().getUserId())) {
            ToastUtil.getInstance().show("该存档不存在或已删除");
            return;
        }

        Runnable checkRun = () -> {
            startDownload();
        };

        // This check is global: any active download blocks the tap, even one for another key, and
        // startDownload then adds its own check for this key.
        if (ArchiveDownloader.getInstance().hasActiveDownloads()) {
            ToastUtil.getInstance().show("当前有其他任务正在下载中");
        } else {
            checkRun.run();
        }
    }


    /**
     * 恢复存档
     */
    private void onShareClick(final View view) {
        if (data == null) {
            return;
        }
        // When archiveFile is null an empty path is passed. The archive's packageName and the
        // record's pkgName are both sent, with true and a final null.
        ArchiveUtils.restoreArchive(context, true, data.primaryKey,
                data.archiveFile == null ? "" : data.archiveFile.getAbsolutePath(),
                data.archiveBean.packageName, data.pkgName, null);
    }


    private void startDownload() {
        if (ArchiveDownloader.getInstance().isDownloading(data.archiveBean.getPrimaryKey())
                || NormalArchiveHandler.getInstance().isArchiveCached(data.archiveBean.getPrimaryKey())) {
            return;
        }

        // Looks up the stored record by the archive key again instead of using data, so the
        // progress comes from the DAO.
        LorreNixFileBean fileBean = ArchiveDao.queryByPrimaryKey(data.archiveBean.getPrimaryKey());

        // 存档已下载完成时直接启动，否则交给下载处理
        if (fileBean != null && fileBean.getProgress() >= fileBean.archiveBean.archiveSize) {
            // Started only when the stored progress has reached archiveSize, e.g. 500 of 500; 300
            // of 500 goes to openArchive.
            startArchive(context, data.archiveBean);
        } else {
            openArchive(context, data.archiveBean);
        }
    }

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
     * Returns this for chaining; it can be replaced at any time and is read only when a forwarded
     * call runs.
     */
    public DownloadViewHolder setListener(ArchiveController listener) {
        controller = listener;
        return this;
    }

    /**
     * Must be set before binding, because bind reads it.
     */
    public DownloadViewHolder setSelectable(boolean selectable) {
        this.selectable = selectable;
        return this;
    }
}
