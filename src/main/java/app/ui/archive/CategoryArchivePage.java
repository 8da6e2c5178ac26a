/*
 * Pages through archive listings filtered by category, keyword, status text, sort order and a top
 * flag, and passes download, install, progress and use-start events on to the view. The setters
 * and setCategory only store filter state in fields. loadPage reads those fields each time it
 * builds an ArchiveSelectRequest, so a filter change takes effect on the next page load.
 * setCategory maps the special category ids -1 and -2 onto categoryId, sortType and isNewFilter.
 * The page registers with AnalyticsDispatcher in onReload and removes itself in onDetach.
 */
package app.ui.archive;

import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.EntityCategoryBean;

import app.archive.ArchiveActionType;
import app.archive.ArchiveUtils;
import app.archive.handler.NormalArchiveHandler;
import app.archive.share.ArchiveSelectRequest;
import app.archive.task.download.ArchiveDownloader;
import app.archive2.ArchiveProgressListener;
import app.archive2.DefaultArchiveActionListener;
import app.lorrenix.EntityArchiveView;
import app.cache.dispatch.AnalyticsDispatcher;
import app.login.LoginManager;
import app.presenter.base.PagedPresenter;
import app.utils.ArchiveFiles;

public class CategoryArchivePage extends PagedPresenter<EntityArchiveView, EntityArchiveBean> implements
        ArchiveProgressListener {
    private static final String TAG = "c";

    /**
     * -1 means no category restriction; setCategory writes positive category ids here and resets
     * it to -1 for the special ids -1 and -2.
     */
    private int categoryId = -1;

    private EntityCategoryBean category;

    private String keyword;

    private String sortType = "";

    private String searchText = "";

    private boolean onlyDownloaded = false;

    /**
     * Only setCategory sets this, and only for category id -1; loadPage turns it into top flag 1,
     * and into 0 otherwise.
     */
    private boolean isNewFilter = false;

    @Override
    public void onProgress(String archiveId, long current, long total) {
        model.onProgress(archiveId, current, total);
    }

    @Override
    public void onInstalled(String archiveId) {
        model.onInstalled(archiveId);
    }

    @Override
    public void loadPage(int internalPage) {
        ArchiveSelectRequest request = new ArchiveSelectRequest();
        request.setStatus(searchText);
        request.setCategoryId(categoryId);
        request.setKeyword(keyword);

        // A user id is added only when the downloaded-only filter is on and a user id is present;
        // otherwise the request carries no user id even if the filter is on.
        if (onlyDownloaded && LoginManager.getInstance().hasUserId()) {
            request.setUserId(LoginManager.getInstance().getUserId());
        }

        // 这里判断是否有排序
        if (!TextUtils.isEmpty(sortType)) {
            request.setOrdering(sortType);
        }

        // 这里判断是否需要tag标记
        if (isNewFilter) {
            request.setTopFlag(1);
        } else {
            request.setTopFlag(0);
        }

        request.setPage(internalPage);
        addTask(request, listCallback);
    }

    /**
     * 下载归档
     */
    public void downloadArchive(EntityArchiveBean arch) {
        // Builds the local archive file path from the bean's primary key and passes it, with the
        // target app's package and this app's package, to restoreWithConfirm.
        String packageName = ToolApplication.getIns().getPackageName();
        String filePath = ArchiveFiles.getArchiveFile(arch.getPrimaryKey()).getAbsolutePath();
        String appPackageName = arch.packageName;
        ArchiveUtils.restoreWithConfirm(activity, arch.getPrimaryKey(), filePath, appPackageName, packageName, null);
    }

    /**
     * Downloads with TYPE_DOWN, and the listener chains straight into launchGame for the same bean
     * once the download succeeds.
     */
    public void downloadAndUse(EntityArchiveBean evb) {
        String packageName = ToolApplication.getIns().getPackageName();
        DefaultArchiveActionListener listener = new DefaultArchiveActionListener() {
            @Override
            public void onDownloadSuc() {
                launchGame(evb);
            }
        };

        ArchiveDownloader.getInstance().startDownload(activity, packageName, evb, ArchiveActionType.TYPE_DOWN, listener);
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
        // The startGame override does nothing, so only the handler's own use flow runs.
        NormalArchiveHandler.getInstance().useArchiveWithPermission(activity, ToolApplication.getIns().getPackageName(),
                evb, ArchiveActionType.TYPE_USE, listener);
    }

    /**
     * A null bean stores null and returns before anything is reset, so categoryId, sortType and
     * isNewFilter keep their old values. Examples: id 5 gives categoryId 5 and isNewFilter false.
     * Id -1 with sortType "new" gives sortType "top", isNewFilter true and categoryId -1. Id -2
     * gives categoryId -1 with isNewFilter false. Id 0, or any id below -2, only clears
     * isNewFilter.
     */
    public void setCategory(EntityCategoryBean headerCategoryBean) {
        this.category = headerCategoryBean;
        if (category == null) {
            return;
        }

        // 将之前的标记重置为false
        this.isNewFilter = false;

        if (category.commonCategoryId > 0) {
            this.categoryId = category.commonCategoryId;
        } else if (category.commonCategoryId == -1) {
            // 添加新游标记，重置排序
            if (this.sortType != null && sortType.equals("new")) {
                this.sortType = "top";
            }

            this.isNewFilter = true;
            this.categoryId = -1;
        } else if (category.commonCategoryId == -2) {
            this.categoryId = -1;
        }
    }

    public void setOnlyDownloaded(boolean onlyDownloaded) {
        this.onlyDownloaded = onlyDownloaded;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public void onDownloaded(String archiveId) {
        model.onDownloaded(archiveId);
    }

    @Override
    public void onReload() {
        super.onReload();
        // The page registers with the dispatcher again on every reload; onDetach removes it.
        AnalyticsDispatcher.getInstance().add(this);
    }

    @Override
    public void onUseStarted(String archiveId) {
        model.onUseStarted(archiveId);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AnalyticsDispatcher.getInstance().remove(this);
    }
}
