/*
 * Runs the flow for using an archive. A storage permission grant and an optional restart warning
 * come first; then a request bean is built and handed to the helper's config loading.
 * onConfigLoaded records the archive and asks for permission again; the archive file is then read
 * fully into memory on TaskExecutor, and each zip entry is written to a path from resolvePath. The
 * ArchiveActionBean carries all per-run state between these steps: the shared read buffer, the
 * open ZipInputStream, the current entry name, progress and the result flags. The
 * ArchiveTaskCallback installed by startUnzip reports the result: its onStart path completes the
 * use and its onFinish path marks failure, and both clear the cached entry.
 */
package app.archive.handler;

import android.app.Activity;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.activity.PermissionCallback;
import app.archive.ArchiveActionType;
import app.archive.ArchivePaths;
import app.archive.db.ArchiveDao;
import app.main.core.storage.ArchiveFileTool;
import app.archive.file.ArchiveInfo;
import app.archive.task.ArchiveActionHelper;
import app.archive2.ArchiveActionListener;
import app.archive2.ArchiveTaskCallback;
import app.cache.dispatch.AnalyticsDispatcher;
import app.config2.ConfigManager;
import app.dialog.MessageDialog;
import app.dialog2.TaskExecutor;
import app.nav.NavRouter;
import app.resource.StringResources;
import app.util.DensityUtil;
import app.util.EventLogger;
import app.util.PlatformUtils;
import app.util.StreamUtils;
import app.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 存档使用流程基础操作主类
 */
public abstract class ArchiveHandler<T> extends ArchiveActionHelper<T> {
    private static final String TAG = "h";
    /* 正在使用的存档缓存 */
    private ConcurrentMap<String, EntityArchiveBean> archiveBeans = new ConcurrentHashMap<>();

    /**
     * 解压操作
     */
    public void onUnzipStart(ArchiveActionBean actionBean) {
    }

    // 是否已经加载过
    public boolean isArchiveCached(String packageName) {
        // Null is answered here because ConcurrentHashMap.containsKey throws on a null key.
        if (packageName == null) {
            return false;
        }
        // Entries are added in onConfigLoaded and removed in finishArchive, so this is true only
        // between those two points for the given key.
        if (archiveBeans.containsKey(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Final with an empty body, so subclasses cannot hook a reset here.
     */
    public final void onReset(ArchiveActionBean actionBean) {
    }

    /**
     * 如果需要重启的，先确认下
     */
    private void confirmRestartThen(Activity context, Runnable runnable) {
        // When the config asks for a restart, only the dialog's positive button runs the action,
        // so the use flow waits on the user's choice.
        if (ConfigManager.getInstance().getConfig().needRestart) {
            SpannableStringBuilder fullContent = new SpannableStringBuilder();
            fullContent.append(StringResources.getInstance().getStrings().mTextUseArchiveNotices);
            // start and end bracket only the second notice string, so the 9dp size and the colour
            // apply to that appended part alone; SPAN_INCLUSIVE_EXCLUSIVE does not extend them to
            // later text.
            int start = fullContent.length();
            fullContent.append(StringResources.getInstance().getStrings().mTextUseArchiveNotices1);
            int end = fullContent.length();
            fullContent.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp2px(9.0F)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            fullContent.setSpan(new ForegroundColorSpan(0xFFF57E50), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            new MessageDialog(context)
                    .setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle)
                    .setDialogMessage(fullContent)
                    .setNegativeText(StringResources.getInstance().getStrings().mTextCancel)
                    .setPositiveText(StringResources.getInstance().getStrings().mTextUseArchive)
                    .setPositiveListener2((s, d) -> {
                        runnable.run();
                    })
                    .show();
        } else {
            // Without the restart flag the action runs at once on the caller's thread.
            runnable.run();
        }
    }

    private void finishArchive(ArchiveActionBean actionBean, boolean suc) {
        // The primary key, not the package name, is the cache key, matching what onConfigLoaded
        // stored.
        String key = actionBean.archiveBean.getPrimaryKey();
        // Only a successful run records result 1 in the DAO; a failed run still clears the cache
        // entry and reports onInstalled.
        if (suc) {
            ToastUtil.getInstance().show("存档已下载并解压完成~");
            // 解压缩完成
            ArchiveDao.updateResult(actionBean.packageName, key, 1);
        }
        archiveBeans.remove(key);
        AnalyticsDispatcher.getInstance().onInstalled(key);
    }

    private void startArchive(ArchiveActionBean actionBean) {
        startUnzip(actionBean);
    }

    private void unzipArchive(ArchiveActionBean actionBean) {
        File src = ArchivePaths.getArchiveFile(actionBean.archiveBean);
        ZipInputStream zis = null;
        FileInputStream fis = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // progress starts at zero here and writeEntry adds each chunk's length, so it counts
            // bytes written across all entries.
            actionBean.progress = 0;
            fis = new FileInputStream(src);
            outputStream = new ByteArrayOutputStream();
            //读取原压缩包数据
            actionBean.bytes = new byte[8192];
            // The whole file is copied into memory through the bean's 8192-byte buffer, which
            // writeEntry later reuses for entry data.
            int c;
            while ((c = fis.read(actionBean.bytes)) != -1) {
                outputStream.write(actionBean.bytes, 0, c);
            }
            fis.close();
            // A file shorter than four bytes makes the header checks throw, which lands in the
            // catch and reports failure through onFinish.
            byte[] allByte = outputStream.toByteArray();
            outputStream.close();
            //如果不是正常的zip压缩文件
            if (allByte[0] != 0x50 || allByte[1] != 0x4B || allByte[2] != 0x03 || allByte[3] != 0x04) {
                // A file not starting with the normal zip signature goes to saveBytes, and its
                // first four bytes are then skipped so the zip stream starts after them.
                saveBytes(actionBean, allByte);
            }
            ByteArrayInputStream inputStream = new ByteArrayInputStream(allByte);
            //跳过前四个字节
            if (allByte[0] != 0x50 || allByte[1] != 0x4B || allByte[2] != 0x03 || allByte[3] != 0x04) {
                inputStream.skip(4);
            }
            // totalSize is read from the first four bytes as a big-endian int in both cases; for
            // example bytes 00 00 10 00 give 4096.
            actionBean.totalSize = ByteBuffer.wrap(allByte).getInt();
            postProgressUpdate(actionBean);
            // Progress is posted and the onUnzipStart hook runs before any entry is read.
            onUnzipStart(actionBean);
            zis = new ZipInputStream(inputStream);
            // The open stream is kept on the bean so the entry writers can read the current
            // entry's data from it.
            actionBean.zis = zis;
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Directories, names with a .. segment and several fixed paths are skipped; the
                // shared_prefs check uses the app's default preferences name and applies only from
                // API 24, where getDefaultSharedPreferencesName exists.
                if (ze.isDirectory()
                        || hasParentSegment(fileName)
                        || fileName.contains("/il2cpp/")
                        || fileName.contains("/databases/archive_down_info")
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fileName.contains("/shared_prefs/" + PreferenceManager.getDefaultSharedPreferencesName(ToolApplication.getIns())))) {
                    continue;
                }
                // A cancelled run returns without calling either listener, so finishArchive does
                // not run for it.
                if (actionBean.cancel) {   //退出
                    return;
                }
                // The raw entry name is stored first; prepareEntry then replaces realName with the
                // target path.
                actionBean.zipFile = new File(fileName);
                actionBean.realName = fileName;
                prepareEntry(actionBean);
            }
            // Success is signalled through onStart, which the callback from startUnzip turns into
            // completion.
            actionBean.isSuccess = true;
            if (actionBean.onArchiveUnZipListener != null) {
                actionBean.onArchiveUnZipListener.onStart();
            }
        } catch (Exception e) {
            // Any exception, including the IllegalStateException from writeEntry, reports failure
            // through onFinish before the streams are closed quietly.
            if (actionBean.onArchiveUnZipListener != null) {
                actionBean.onArchiveUnZipListener.onFinish();
            }
            e.printStackTrace();
            StreamUtils.closeQuietly(fis);
            StreamUtils.closeQuietly(outputStream);
            StreamUtils.closeQuietly(zis);
        }
    }

    /**
     * Backslashes become slashes before splitting, so both a/../b and a\..\b match, while a..b is
     * a single segment and passes.
     */
    private static boolean hasParentSegment(String name) {
        for (String part : name.replace('\\', '/').split("/")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    public void startUnzip(ArchiveActionBean actionBean) {
        // The callback is set before unzipInBackground because unzipArchive reads it from the bean
        // on the worker thread.
        actionBean.onArchiveUnZipListener = new ArchiveTaskCallback() {

            private void complete(ArchiveActionBean actionBean) {
                actionBean.isSuccess = true;
                finishArchive(actionBean, true);
                onUseSuccess(actionBean);
            }

            @Override
            public void onStart() {
                // Completion goes through postToMain instead of running on the executor thread
                // that finished the unpack.
                postToMain(() -> {
                    complete(actionBean);
                });
            }

            @Override
            public void onFinish() {
                // Failure is handled directly on the worker thread that hit the exception.
                finishArchive(actionBean, false);
                actionBean.isFail = true;
                actionBean.onFail();
            }
        };
        unzipInBackground(actionBean);
    }

    public void unzipInBackground(ArchiveActionBean actionBean) {
        TaskExecutor.getExecutor().execute(() -> {
            unzipArchive(actionBean);
        });
    }

    public abstract void confirmBeforeUse(ArchiveActionBean actionBean, Runnable action);

    public abstract void onUseSuccess(ArchiveActionBean actionBean);

    public abstract void onLowVersion(ArchiveActionBean actionBean);

    public abstract void onSkip(ArchiveActionBean actionBean);

    public void startGame(ArchiveActionBean actionBean) {
        if (actionBean.mOnArchiveActionListener != null) {
            // Exceptions from the listener's startGame are printed and swallowed, so they do not
            // reach the caller.
            try {
                actionBean.mOnArchiveActionListener.startGame();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extraction passes through this overridable step, which by default uses the stream writer
     * rather than writeEntryByChannel.
     */
    public void extractEntry(ArchiveActionBean actionBean) {
        writeEntry(actionBean);
    }

    public void writeEntry(ArchiveActionBean actionBean) {
        FileOutputStream fos = null;
        try {
            File newFile = new File(actionBean.realName);
            // getParentFile is null for a bare name with no directory, which would throw and fail
            // the unpack, so realName needs a directory part.
            newFile.getParentFile().mkdirs();
            fos = new FileOutputStream(newFile);
            int len;
            byte[] bytes = actionBean.bytes;
            // ZipInputStream returns -1 at the end of the current entry, so this loop copies one
            // entry only.
            while ((len = actionBean.zis.read(bytes)) != -1) {
                fos.write(bytes, 0, len);
                actionBean.progress += len;
                fos.flush();
            }
            StreamUtils.closeQuietly(fos);
            // onFileWritten runs only after a whole entry has been written and the stream closed.
            onFileWritten(actionBean);
        } catch (Exception e) {
            // A file that cannot be written fails the whole unpack.
            throw new IllegalStateException(e);
        } finally {
            StreamUtils.closeQuietly(fos);
        }
    }

    public void writeEntryByChannel(ArchiveActionBean actionBean) {
        FileOutputStream fos = null;
        FileChannel fc = null;
        try {
            // ArchiveInfo records for the package are loaded through the new or old API path, and
            // openOutputStream uses them to open the target.
            HashMap<String, ArchiveInfo> infos = new HashMap<>();
            if (PlatformUtils.isNewApi()) {
                ArchiveFileTool.loadInfosNewApi(infos, false, actionBean.packageName);
            } else {
                ArchiveFileTool.loadInfos(infos, false, actionBean.packageName);
            }
            File newFile = new File(actionBean.realName);
            if (!newFile.getParentFile().exists()) {
                newFile.getParentFile().mkdirs();
            }
            byte[] bytes = actionBean.bytes;
            // The buffer wraps the same array the stream reads into; position 0 and limit len
            // restrict each write to the bytes just read.
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            int len;
            int pos = 0;
            fos = ArchiveFileTool.openOutputStream(infos, newFile.getAbsolutePath(), true, false, true);
            fc = fos.getChannel();
            while ((len = actionBean.zis.read(bytes)) != -1) {

                buffer.position(0);
                buffer.limit(len);

                // pos tracks the file offset explicitly; reads of 8192 and then 100 bytes write at
                // offsets 0 and 8192.
                fc.position(pos);
                fc.write(buffer);
                pos = pos + len;
            }
        } catch (Exception e) {
            // Errors here are only printed, unlike writeEntry, so they do not end the unpack.
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(fc);
        }
    }

    public void prepareEntry(ArchiveActionBean actionBean) {
        // realName is replaced with resolvePath's result, built from the bean's multi-package
        // value, before extraction.
        actionBean.realName = resolvePath(actionBean, actionBean.getMutliPackage(actionBean.packageName), actionBean.packageName);
        extractEntry(actionBean);
    }

    @Override
    public final void onConfigLoaded(ArchiveActionBean actionBean) {
        String key = actionBean.archiveBean.getPrimaryKey();
        // The first bean stored for a key is kept; a later run with the same key does not replace
        // it.
        if (!archiveBeans.containsKey(key)) {
            archiveBeans.put(key, actionBean.archiveBean);
        }
        AnalyticsDispatcher.getInstance().onUseStarted(key);
        // Permission is requested again here before extraction starts.
        requestPermissionThenUse(actionBean);
    }

    public final void useArchiveWithPermission(Activity context, String packageName, EntityArchiveBean archiveBean, ArchiveActionType actionType, ArchiveActionListener l) {
        // Permission comes first, then the restart confirmation, then the bean is built; a denial
        // only calls the base handler.
        NavRouter.requestPermission(context, new PermissionCallback() {
            @Override
            public void onPermissionFail() {
                super.onPermissionFail();
            }

            private void startUseAction(String packageName, Activity context, EntityArchiveBean archiveBean, ArchiveActionType actionType, ArchiveActionListener mOnArchiveActionListener) {
                //使用每个存档打点
                ArchiveActionBean bean = new ArchiveActionBean(packageName);
                bean.context = context;
                bean.packageName = packageName;
                // actionType is always TYPE_USE here, while the caller's action type goes into
                // actionEnum.
                bean.actionType = ArchiveActionType.TYPE_USE;
                bean.archiveBean = archiveBean;
                bean.actionEnum = actionType;
                bean.mOnArchiveActionListener = mOnArchiveActionListener;
                loadArchiveConfig(bean);
                EventLogger.log("存档使用");
            }

            @Override
            public void onPermissionSuc() {
                super.onPermissionSuc();
                confirmRestartThen(context, () -> startUseAction(packageName, context, archiveBean, actionType, l));
            }
        });
    }

    public final void requestPermissionThenUse(ArchiveActionBean actionBean) {
        // Only a granted permission runs startArchive; with no failure override, a denial leaves
        // the run unstarted.
        Runnable action = () -> startArchive(actionBean);
        NavRouter.requestPermission(actionBean.context, new PermissionCallback() {
            @Override
            public void onPermissionSuc() {
                super.onPermissionSuc();
                action.run();
            }
        });
    }

    /**
     * Empty hook that writeEntry calls after each entry file is written.
     */
    public void onFileWritten(ArchiveActionBean actionBean) {
    }
}
