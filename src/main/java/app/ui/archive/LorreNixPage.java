/*
 * Shows the locally stored archives from ArchiveDao as a single page and rebuilds the whole list
 * whenever a session message, download, close or use-start event arrives. Every refresh goes
 * through loadIfNeeded, which posts publishArchives instead of calling it directly. The page
 * registers with SessionDispatcher and AnalyticsDispatcher in onReload and unregisters from both
 * in onDetach, so events arrive only while it is registered.
 */
package app.ui.archive;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.response.base.ArrayDataBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive.ArchiveActionType;
import app.archive.ArchiveUtils;
import app.archive.db.ArchiveDao;
import app.archive.handler.NormalArchiveHandler;
import app.archive2.ArchiveNoticeListener;
import app.archive2.ArchiveProgressListener;
import app.archive2.DefaultArchiveActionListener;
import app.lorrenix.LorreNixView;
import app.cache.dispatch.AnalyticsDispatcher;
import app.cache.dispatch.SessionDispatcher;
import app.config2.ConfigManager;
import app.presenter.base.PagedPresenter;
import app.utils.ArchiveFiles;

public class LorreNixPage extends PagedPresenter<LorreNixView, LorreNixFileBean>
        implements ArchiveNoticeListener, ArchiveProgressListener {

    /**
     * Wraps every row from ArchiveDao.queryByPackage in one ResponseBean through the builder and
     * hands it to pagedCallback; there is no paging, because the whole result is a single
     * response.
     */
    private void publishArchives() {
        ResponseBean<ArrayDataBean<LorreNixFileBean>> responseBean = new ResponseBean.Builder<LorreNixFileBean>()
                .setList(ArchiveDao.queryByPackage())
                .build();
        pagedCallback.onFinish(responseBean);
    }

    @Override
    public void onMessage(String message) {
        // The list is refreshed first. Then, if the config flag needDeleteArchiveFile is set, the
        // application is asked to restart through restartIfNeeded(true).
        loadIfNeeded();

        // 检查需删除归档文件
        if (ConfigManager.getInstance().getConfig().needDeleteArchiveFile()) {
            ToolApplication.getIns().restartIfNeeded(true);
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        SessionDispatcher.getInstance().add(this);
        AnalyticsDispatcher.getInstance().add(this);
    }

    @Override
    public void loadIfNeeded() {
        // Posting defers the database query and delivery until the posted runnable runs, instead
        // of doing them inside the caller's event callback.
        post(() -> publishArchives());
    }

    /**
     * 下载归档
     *
     * @param arch 归档
     */
    public void downloadArchive(EntityArchiveBean arch) {
        String packageName = ToolApplication.getIns().getPackageName();
        // Same restore flow as the category page: the local file path comes from the primary key,
        // and the target package comes from the bean.
        String filePath = ArchiveFiles.getArchiveFile(arch.getPrimaryKey()).getAbsolutePath();
        String appPackageName = arch.packageName;
        ArchiveUtils.restoreWithConfirm(activity, arch.getPrimaryKey(), filePath, appPackageName, packageName, null);
    }

    /**
     * 启动游戏
     */
    public void launchGame(EntityArchiveBean evb) {
        DefaultArchiveActionListener listener = new DefaultArchiveActionListener() {
            @Override
            public void startGame() {
            }
        };
        // The startGame override is empty, so only the handler's use-with-permission flow runs.
        NormalArchiveHandler.getInstance().useArchiveWithPermission(activity, ToolApplication.getIns().getPackageName(),
                evb, ArchiveActionType.TYPE_USE, listener);
    }

    @Override
    public void onInstalled(String archiveId) {
        // 空实现
    }

    @Override
    public void onDownloaded(String archiveId) {
        // Download, close and use-start events all rebuild the list from the database.
        loadIfNeeded();
    }

    @Override
    public void onProgress(String archiveId, long current, long total) {
        // 空实现
    }

    @Override
    public void onClose() {
        // Closing a session also rebuilds the list from the database.
        loadIfNeeded();
    }

    @Override
    public void onUseStarted(String archiveId) {
        loadIfNeeded();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both dispatchers that onReload registered with are left here, in the same pairing.
        SessionDispatcher.getInstance().remove(this);
        AnalyticsDispatcher.getInstance().remove(this);
    }
}
