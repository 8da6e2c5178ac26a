/*
 * Runs an archive download from the permission request through to completion bookkeeping.
 * startDownload gets permission, passes the trial-limit check, builds an ArchiveActionBean and
 * loads the archive config. onConfigLoaded then either shows the subclass's low-version tips or
 * calls downloadArchive. archiveTasks holds one entry per archive primary key while a download is
 * in flight. Completion moves that entry into ArchiveDao and failure drops it. Progress is handled
 * on the main thread in notifyProgress, which drives the dialog that prepareDownload creates.
 */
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

public abstract class LorreNixBase<T> extends ArchiveActionHelper<T> {

    /**
     * In-flight downloads keyed by archive primary key. The trial limit counts these entries
     * alongside stored records, and isDownloading and hasActiveDownloads read them.
     */
    private ConcurrentMap<String, LorreNixFileBean> archiveTasks = new ConcurrentHashMap<>();

    /**
     * dao is true only for a network download. It controls whether the server is told about the
     * download, but the task is recorded locally either way.
     */
    public void onDownloadComplete(final ArchiveActionBean actionBean, boolean dao) {

        removeTask(actionBean.archiveBean, dao);

        finishDownload(actionBean);
    }

    private void finishDownload(ArchiveActionBean actionBean) {

        String key = actionBean.archiveBean.getPrimaryKey();

        AnalyticsDispatcher.getInstance().onDownloaded(key);

        if (actionBean.mOnArchiveActionListener != null) {
            try {

                actionBean.mOnArchiveActionListener.onDownloadSuc();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * A task is registered only once per primary key, and a null archiveBean skips registration.
     * The progress dialog is still queued for creation in both cases.
     */
    private void prepareDownload(ArchiveActionBean actionBean) {

        //保存任务对象
        EntityArchiveBean archive = actionBean.archiveBean;

        if (archive != null) {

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

            actionBean.dlgProgress = new ProgressDialog(actionBean.context);
            actionBean.dlgProgress.setText("存档下载中，下载后点击使用自动使用存档并启动游戏~");
            actionBean.dlgProgress.setCancelable(false);

            //显示进度弹窗
            actionBean.dlgProgress.show();
        });
    }

    /**
     * Removes the task without writing any record, so a failed or cancelled download does not
     * count toward the trial limit.
     */
    public void onDownloadFail(final ArchiveActionBean actionBean) {

        archiveTasks.remove(actionBean.archiveBean.getPrimaryKey());

        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (actionBean.dlgProgress != null) {
                    actionBean.dlgProgress.dismiss();
                }
                actionBean.onFail();

                final boolean isCanceled = actionBean.cancel;
            }
        });
    }

    /**
     * Only a task still present in archiveTasks is stored. A second completion for the same key
     * finds nothing and writes no duplicate record, although the report call above still runs when
     * dao is true.
     */
    private void removeTask(EntityArchiveBean archiveBean, boolean dao) {

        if (archiveBean == null) {
            return;
        }

        if (dao) {
            reportDownload(String.valueOf(archiveBean.id));
        }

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

    /**
     * The trial check runs only after permission succeeds. startDownloadTask runs only if that
     * check passes.
     */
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

        final ArchiveActionBean actionBean = new ArchiveActionBean(pkg);

        actionBean.context = activity;
        actionBean.packageName = pkg;
        actionBean.actionType = ArchiveActionType.TYPE_DOWN;
        actionBean.archiveBean = archiveBean;// 存档详情，记录数据
        actionBean.actionEnum = type;
        actionBean.mOnArchiveActionListener = listener;

        loadArchiveConfig(actionBean);

        EventLogger.log("存档下载");
    }

    /**
     * An app that is not installed gets no PackageInfo and goes straight to download. The tips
     * show only when the installed versionCode is at or below the configured minimum and
     * checkVersion also agrees.
     */
    @Override
    public void onConfigLoaded(final ArchiveActionBean actionBean) {
        PackageInfo info = PackageUtils.getPackageInfo(actionBean.packageName);

        if (info != null) {

            if (info.versionCode <= ConfigManager.getInstance().getConfig().minVersionCode && (actionBean.archiveBean.checkVersion(info))) {
                showLowVersionTips(actionBean);
                return;
            }
        }

        downloadArchive(actionBean);
    }

    public abstract void showLowVersionTips(ArchiveActionBean actionBean);

    public void downloadArchive(final ArchiveActionBean actionBean) {

        actionBean.archiveFile = ArchivePaths.getArchiveFile(actionBean.archiveBean);

        actionBean.totalSize = actionBean.archiveBean.archiveSize;

        prepareDownload(actionBean);

        // A local file already at least archiveSize long counts as finished. Completion is
        // reported with ok false, so reportDownload is skipped but the local record is still
        // written.
        if (actionBean.archiveFile.length() >= actionBean.totalSize) {

            notifyProgress(actionBean, actionBean.totalSize, actionBean.totalSize, false, true);

            return;
        }

        // isCancelled lets the downloader poll actionBean.cancel, which the cancel button sets.
        FileDownloader.downloadFile(actionBean.archiveBean.archiveUrl, actionBean.archiveFile, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean complete) {
                notifyProgress(actionBean, current, total, true, complete);
            }

            @Override
            public boolean isCancelled() {
                return actionBean.cancel;
            }

            @Override
            public void onFail() {
                actionBean.isFail = true;

                onDownloadFail(actionBean);
            }
        });
    }

    public static void runChecked(LorreNixBase downloader, Activity activity, Runnable action) {
        downloader.checkTrialLimit(activity, action);
    }

    /**
     * Calls onPass when the download may go ahead. Otherwise it shows a dialog and onPass is never
     * run.
     */
    private void checkTrialLimit(Activity activity, Runnable onPass) {

        // The presence of this one installed package bypasses every limit.
        if (PackageUtils.getPackageInfo("com.lion.market") != null) {
            onPass.run();
            return;
        }

        ConfigBean config = ConfigManager.getInstance().getConfig();

        if (!config.isExperienceDownloadLimit()) {

            onPass.run();
            return;
        }

        // Stored records plus in-flight tasks. For example, a limit of 3 with 2 records and 0
        // tasks gives used 2 and passes, while 3 records block. A limit of 0 or below always
        // blocks.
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
     * Runs on the main thread and needs actionBean.dlgProgress to be set.
     */
    private void notifyProgress(ArchiveActionBean actionBean, long current, long total, boolean ok, boolean complete) {

        // The dialog and analytics are updated at most once every 50 ms, measured with
        // actionBean.time. A completion call always runs, even when its progress update was
        // skipped by that check.
        ThreadUtil.runOnMain(new Runnable() {

            @Override
            public void run() {
                ArchiveLog.log("downloadSuccess", current, actionBean.totalSize);
                final long now = System.currentTimeMillis();

                if (now - actionBean.time > 50) {

                    actionBean.time = now;

                    actionBean.dlgProgress.setProgress(current, actionBean.totalSize);

                    AnalyticsDispatcher.getInstance().onProgress(actionBean.archiveBean.getPrimaryKey(), current, total);
                }

                if (complete) {

                    actionBean.dlgProgress.dismiss();

                    onDownloadComplete(actionBean, ok);
                }

            }
        });
    }

    /**
     * Both queries look only at archiveTasks, so they are true from prepareDownload until
     * completion or failure removes the key.
     */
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

    public void verifyArchive(final ArchiveActionBean actionBean) {
        if (actionBean.isYH()) {

        } else {
            if (actionBean.isTK()) {

            } else {

            }
        }
    }
}
