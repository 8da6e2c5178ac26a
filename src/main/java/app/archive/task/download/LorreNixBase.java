package app.archive.task.download;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.text.Html;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.config.ConfigBean;

import app.activity.ActivityStack;
import app.activity.PermissionCallback;
import app.archive.ArchiveActionType;
import app.archive.ArchivePaths;
import app.archive.db.ArchiveDao;
import app.archive.share.ShareDownloadRequest;
import app.archive.task.ArchiveActionHelper;
import app.archive2.ArchiveActionListener;
import app.cache.dispatch.AnalyticsDispatcher;
import app.config2.ConfigManager;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialog;
import app.dialog2.ArchiveLog;
import app.download.FileDownloader;
import app.login.LoginManager;
import app.nav.NavRouter;
import app.net.callback.ProgressListener;
import app.resource.StringResources;
import app.utils.ArchiveFiles;
import app.tool.core.utils.BrowserUtils;
import app.util.EventLogger;
import app.tool.core.utils.PackageUtils;
import app.util.ThreadUtil;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * archiveTasks holds in-flight downloads keyed by archive primary key. Entries are added in
 * prepareDownload. They are removed on completion, when they are also recorded in ArchiveDao, or
 * on failure. Its size counts toward the trial limit.
 */
public abstract class LorreNixBase<T> extends ArchiveActionHelper<T> {

    private ConcurrentMap<String, LorreNixFileBean> archiveTasks = new ConcurrentHashMap<>();

    /**
     * dao is true only for a network download. When true, the download is reported to the server.
     * The task is removed and recorded before the listener hears of success.
     */
    public void onDownloadComplete(final ArchiveActionBean tk, boolean dao) {

        removeTask(tk.archiveBean, dao);

        finishDownload(tk);
    }

    private void finishDownload(ArchiveActionBean tk) {

        String key = tk.archiveBean.getPrimaryKey();

        AnalyticsDispatcher.getInstance().onSkipped(key);

        if (tk.mOnArchiveActionListener != null) {
            try {

                tk.mOnArchiveActionListener.onDownloadSuc();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    private void prepareDownload(ArchiveActionBean tk) {

        //保存任务对象
        EntityArchiveBean archive = tk.archiveBean;

        if (archive != null) {

            // A repeated download of the same archive keeps the first entry.
            if (!archiveTasks.containsKey(archive.getPrimaryKey())) {

                LorreNixFileBean downloadFileBean = new LorreNixFileBean();

                downloadFileBean.primaryKey = archive.getPrimaryKey();
                downloadFileBean.archiveBean = archive;
                downloadFileBean.archiveFile = ArchiveFiles.getArchiveFile(archive.getPrimaryKey());

                archiveTasks.put(archive.getPrimaryKey(), downloadFileBean);
            }
        }

        //初始化进度弹窗
        ThreadUtil.runOnMain(() -> {

            tk.dlgProgress = new ProgressDialog(tk.context);
            tk.dlgProgress.setText("存档下载中，下载后点击使用自动使用存档并启动游戏~");
            tk.dlgProgress.setCancelable(false);

            //显示进度弹窗
            tk.dlgProgress.show();
        });
    }

    public void onDownloadFail(final ArchiveActionBean tk) {

        // A failed download leaves the map with no database record, so it does not count toward
        // the trial limit.
        archiveTasks.remove(tk.archiveBean.getPrimaryKey());

        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (tk.dlgProgress != null) {
                    tk.dlgProgress.dismiss();
                }
                tk.onFail();

                final boolean isCanceled = tk.cancel;
            }
        });
    }

    private void removeTask(EntityArchiveBean archiveBean, boolean dao) {

        if (archiveBean == null) {
            return;
        }

        if (dao) {
            reportDownload(String.valueOf(archiveBean.id));
        }

        // Only a task still in the map gets a database record, stamped with this app's package
        // name.
        LorreNixFileBean task = archiveTasks.remove(archiveBean.getPrimaryKey());

        if (task != null) {

            task.pkgName = ToolApplication.getIns().getPackageName();

            ArchiveDao.insertRecord(task);

        }

    }

    public void reportDownload(String downloadId) {

        ShareDownloadRequest request = new ShareDownloadRequest();

        request.setId(downloadId);

        request.setUserId(LoginManager.getInstance().getUserId());

        request.setSourceAsDownload();

        request.start();
    }

    public void startDownload(Activity activity, final String pkg, EntityArchiveBean archiveBean, ArchiveActionType type, ArchiveActionListener listener) {

        NavRouter.requestPermission(activity, new PermissionCallback() {
            @Override
            public void onPermissionSuc() {
                super.onPermissionSuc();

                LorreNixBase.runChecked(LorreNixBase.this, activity, () -> startDownloadTask(pkg, activity, archiveBean, type, listener));
            }
        });
    }

    private void startDownloadTask(final String pkg, final Activity activity, EntityArchiveBean archiveBean, ArchiveActionType type, ArchiveActionListener listener) {

        final ArchiveActionBean tk = new ArchiveActionBean(pkg);

        tk.context = activity;
        tk.packageName = pkg;
        tk.actionType = ArchiveActionType.TYPE_DOWN;
        tk.archiveBean = archiveBean;// 存档详情，记录数据
        tk.actionEnum = type;
        tk.mOnArchiveActionListener = listener;

        LorreNixBase.startConfigLoad(LorreNixBase.this, tk);

        EventLogger.log("存档下载");
    }

    @Override
    public void onConfigLoaded(final ArchiveActionBean tk) {
        PackageInfo info = PackageUtils.getPackageInfo(tk.packageName);

        if (info != null) {

            // The tip shows only when the installed versionCode is at or below the configured
            // minimum and checkVersion agrees. If the package is not installed, the download goes
            // ahead.
            if (info.versionCode <= ConfigManager.getInstance().getConfig().minVersionCode && (tk.archiveBean.checkVersion(info))) {
                showLowVersionTips(tk);
                return;
            }
        }

        downloadArchive(tk);
    }

    public abstract void showLowVersionTips(ArchiveActionBean tk);

    public void downloadArchive(final ArchiveActionBean tk) {

        tk.archiveFile = ArchivePaths.getArchiveFile(tk.archiveBean);

        tk.totalSize = tk.archiveBean.archiveSize;

        prepareDownload(tk);

        // If the local file is already at least totalSize bytes, it counts as complete with
        // ok=false, so no download report is sent. A totalSize of 0 always takes this path.
        if (tk.archiveFile.length() >= tk.totalSize) {

            notifyProgress(tk, tk.totalSize, tk.totalSize, false, true);

            return;
        }

        FileDownloader.downloadFile(tk.archiveBean.archiveUrl, tk.archiveFile, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean complete) {
                LorreNixBase.notifyProgressFrom(LorreNixBase.this, tk, current, total, true, complete);
            }

            @Override
            public boolean isCancelled() {
                return tk.cancel;
            }

            @Override
            public void onFail() {
                tk.isFail = true;

                onDownloadFail(tk);
            }
        });
    }

    public static void runChecked(LorreNixBase downloader, Activity activity, Runnable action) {
        downloader.checkTrialLimit(activity, action);
    }

    public static void startConfigLoad(LorreNixBase downloader, ArchiveActionBean tk) {
        downloader.loadArchiveConfig(tk);
    }

    public static void notifyProgressFrom(LorreNixBase downloader, ArchiveActionBean tk, long current, long total, boolean ok, boolean complete) {
        downloader.notifyProgress(tk, current, total, ok, complete);
    }

    private void checkTrialLimit(Activity activity, Runnable onPass) {

        // If the package named here is installed, the trial limit is skipped.
        if (PackageUtils.getPackageInfo("com.lion.market") != null) {
            onPass.run();
            return;
        }

        ConfigBean config = ConfigManager.getInstance().getConfig();

        if (!config.isExperienceDownloadLimit()) {

            onPass.run();
            return;
        }

        // Recorded downloads plus in-flight ones. A limit of 3 with 2 used passes, and with 3 used
        // shows the dialog. A limit of 0 or less blocks whenever the limit is on.
        int used = ArchiveDao.queryAll().size() + archiveTasks.size();

        if (config.trialDownloadLimit > 0 && config.trialDownloadLimit > used) {

            onPass.run();
            return;
        }

        MessageDialog dlg = new MessageDialog(activity);

        dlg.setTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
        dlg.setMessage(Html.fromHtml(config.trialEndTips));
        dlg.setPositiveText(StringResources.getInstance().getStrings().mTextGoSearch);

        dlg.hideNegativeButton();

        dlg.setNegativeListener2((v, d) -> {
            ActivityStack.getInstance().finishAll();
            System.exit(-1);
        });

        dlg.setPositiveListener2((v, d) -> {

            EventLogger.log("去搜索_体验");
            BrowserUtils.openUrl(activity, ConfigManager.getInstance().getConfig().goCcplayUrl);
        });

        dlg.show();
    }

    /**
     * Runs on the main thread and needs tk.dlgProgress to be set.
     */
    private void notifyProgress(ArchiveActionBean tk, long current, long total, boolean ok, boolean complete) {

        ThreadUtil.runOnMain(new Runnable() {

            @Override
            public void run() {
                ArchiveLog.log("downloadSuccess", current, tk.totalSize);
                final long l_now = System.currentTimeMillis();

                // Dialog and analytics updates are throttled to once per 50 ms. Completion is
                // handled outside the throttle, so the final call always dismisses the dialog.
                if (l_now - tk.time > 50) {

                    tk.time = l_now;

                    tk.dlgProgress.setProgress(current, tk.totalSize);

                    AnalyticsDispatcher.getInstance().onProgress(tk.archiveBean.getPrimaryKey(), current, total);
                }

                if (complete) {

                    tk.dlgProgress.dismiss();

                    onDownloadComplete(tk, ok);
                }

            }
        });
    }

    public boolean hasActiveDownloads() {

        return !archiveTasks.isEmpty();
    }

    public boolean isDownloading(String primaryKey) {

        if (primaryKey == null) {
            return false;
        }

        if (!archiveTasks.containsKey(primaryKey)) {
            return false;
        }

        return true;
    }

    public void verifyArchive(final ArchiveActionBean tk) {
        if (tk.isYH()) {

        } else {
            if (tk.isTK()) {

            } else {

            }
        }
    }
}
