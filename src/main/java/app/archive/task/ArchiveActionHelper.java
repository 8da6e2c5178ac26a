package app.archive.task;

import android.content.Context;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.ArchiveConfigMainBean;
import com.ralrivia.tool.bean.archive.ArchiveUploadBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;

import app.archive.ArchiveActionType;
import app.archive.ArchiveConfigCache;
import app.archive.task.file.ArchiveFileWriter;
import app.archive2.ArchiveUploadCallback;
import app.dialog2.DialogManager;
import app.ui.dialog.BaseDialog;
import app.util.ThreadUtil;
import app.util.ToastUtil;

import java.io.File;

public class ArchiveActionHelper<T> {

    private static final String tag = "d";

    /**
     * Maps an archive entry path into the virtual storage roots. Paths already under actionBean.vSdcard or
     * actionBean.vSdcardUser come back unchanged. Everything else goes through remapPath first, so
     * abandon-prefix rewriting happens before the path is classified below.
     */
    public static String resolvePath(ArchiveActionBean actionBean, String targetPkg, String oldPkg) {
        String rawPath = actionBean.realName;

        // 已经是完整sdcard路径，直接返回
        if (rawPath.startsWith(actionBean.vSdcard)) {
            return rawPath;
        }

        if (rawPath.startsWith(actionBean.vSdcardUser)) {
            return rawPath;
        }

        rawPath = remapPath(actionBean, rawPath);

        if (rawPath.startsWith("/sdcard/Android/data/") || rawPath.startsWith("sdcard/Android/data/")) {
            // substring(7) drops "sdcard/" (leaving "Android/data/...") or "/sdcard" (leaving
            // "/Android/data/..."). File(parent, child) puts either form under actionBean.vSdcardUser.
            String base = rawPath.substring(7); // 去掉 "/sdcard/"开头
            String normalized = replaceAppDir(base, targetPkg, oldPkg);
            return new File(actionBean.vSdcardUser, normalized).getAbsolutePath();
        }
        // Matches "/Android/data" anywhere in the path.
        if (rawPath.contains("/Android/data") || rawPath.startsWith("Android/data/")) {
            String normalized = replaceAppDir(rawPath, targetPkg, oldPkg);
            return new File(actionBean.vSdcardUser, normalized).getAbsolutePath();
        }
        if (rawPath.startsWith("/sdcard/") || rawPath.startsWith("sdcard/")) {
            String relative = rawPath.substring(7);

            String normalized = replaceAppDir(relative, targetPkg, oldPkg);

            return new File(actionBean.vSdcard, normalized).getAbsolutePath();
        }

        if (rawPath.startsWith("/data/data/") || rawPath.startsWith("data/data/")) {
            // "data/data/" is 10 characters. For example, "/data/data/a.b/files/s" gives
            // "/a.b/files/s", and the branch below cuts that to "/files/s", which is then placed
            // under actionBean.vData.
            String sub = rawPath.substring(10); // remove /data/data/

            // The old package is checked before the target one, each as a whole folder name. The
            // extra +1 removes the separator or leading slash after the package name.
            if (sub.startsWith(oldPkg + "/") || sub.startsWith("/" + oldPkg + "/")) {
                sub = sub.substring(oldPkg.length() + 1);
            } else if (sub.startsWith(targetPkg + "/") || sub.startsWith("/" + targetPkg + "/")) {
                sub = sub.substring(targetPkg.length() + 1);
            }

            return new File(actionBean.vData, sub).getAbsolutePath();
        }

        // Paths matching no known root are returned as they are, possibly already rewritten by
        // remapPath.
        return rawPath;
    }

    public static String getResString(int resId, Object... args) {
        return ToolApplication.getIns().getString(resId, args);
    }

    /**
     * Progress polling loop that re-posts itself every 40 ms. Cancel or either failure flag ends
     * it through actionBean.finish(). Reaching totalSize or success only dismisses the dialog. A null
     * context or dialog stops the loop silently.
     */
    private void updateProgress(final ArchiveActionBean actionBean) {

        if (actionBean.context == null) {
            return;
        }

        if (actionBean.cancel || actionBean.isFail || actionBean.isUploadFail || actionBean.progress >= actionBean.totalSize || actionBean.cancel || actionBean.isSuccess) {
            if (actionBean.cancel || actionBean.isFail || actionBean.isUploadFail) {
                actionBean.finish();
            } else {
                if (actionBean.dlgProgress != null) {
                    actionBean.dlgProgress.dismiss();
                }
            }
            return;
        }

        // 任务仍在进行：刷新进度并再次轮询
        if (actionBean.dlgProgress == null) {
            return;
        }
        actionBean.dlgProgress.setProgress(actionBean.progress, actionBean.totalSize);
        postProgressUpdate(actionBean);
    }

    /**
     * Classifies the path the same way resolvePath does. If the relative path starts with an
     * abandon entry, that entry is swapped for the first include entry. A %s in the include entry
     * is filled from actionBean.getMutliPackage. A rewritten path gets the "sdcard/" prefix back.
     */
    private static String remapPath(ArchiveActionBean actionBean, String rawPath) {
        // Any exception, such as missing config or an empty include list, falls back to the raw
        // path.
        try {
            String relative = null;

            // 1️⃣ 标准化为相对路径（去掉sdcard
            if (rawPath.startsWith("/sdcard/Android/data/") || rawPath.startsWith("sdcard/Android/data/")) {
                relative = rawPath.substring(7);
            } else if (rawPath.contains("/Android/data") || rawPath.startsWith("Android/data/")) {
                relative = rawPath;
            } else if (rawPath.startsWith("/sdcard/") || rawPath.startsWith("sdcard/")) {
                relative = rawPath.substring(7);
            }

            if (TextUtils.isEmpty(relative)) {
                return rawPath;
            }

            // 2️⃣ 获取 sdcard 配置
            NormalArchiveUploadBean.ConfigItemBean sdcard = actionBean.archiveUploadBeanNormal.sdcard;
            // With no abandon prefixes there is nothing to rewrite.
            if (sdcard.abandon.isEmpty()) {
                return rawPath;
            }

            String target = sdcard.include.get(0);
            if (target.contains("%s")) {
                target = String.format(target, actionBean.getMutliPackage(actionBean.packageName));
            }

            // 3️⃣ abandon 替换
            for (String abandon : sdcard.abandon) {
                if (relative.startsWith(abandon)) {
                    return "sdcard/" + relative.replace(abandon, target);
                }
            }
        } catch (Exception ignored) {
        }

        return rawPath;
    }

    public void showDialog(final Context context, final BaseDialog dialog) {

        DialogManager.getInstance().addDialog(context, dialog);
    }

    public void postProgressUpdate(final ArchiveActionBean actionBean) {

        // 40 ms between polls.
        ToolApplication.getIns().runDelayed(() -> {
            updateProgress(actionBean);
        }, 40);

    }

    /**
     * onPrepare leads to the error toast and actionBean.onFail. onUpload stores both configs and calls
     * onConfigLoaded on the main thread. The upload bean must be a NormalArchiveUploadBean for the
     * cast to hold.
     */
    public void loadArchiveConfig(final ArchiveActionBean actionBean) {

        ArchiveConfigCache.getInstance().fetchConfig(actionBean.packageName, new ArchiveUploadCallback<ArchiveUploadBean>() {

            @Override
            public void onPrepare() {
                ThreadUtil.runOnMain(() -> handleConfigError(actionBean));
            }

            private void handleConfigError(ArchiveActionBean t) {
                showConfigError(t);
            }

            private void handleConfigLoaded(ArchiveActionBean t) {

                onConfigLoaded(t);
            }

            @Override
            public void onUpload(ArchiveConfigMainBean mainConfig, ArchiveUploadBean uploadBean) {

                actionBean.mainBean = mainConfig;
                actionBean.archiveUploadBeanNormal = (NormalArchiveUploadBean) uploadBean;

                ThreadUtil.runOnMain(() -> handleConfigLoaded(actionBean));
            }

        });
    }

    public void showConfigError(ArchiveActionBean actionBean) {
        if (ArchiveActionType.TYPE_DOWN.equals(actionBean.actionType)) {
            ToastUtil.getInstance().show("存档配置文件下载失败，请检查网络后重试~若多次失败请反馈给我们~");
        } else if (ArchiveActionType.TYPE_USE.equals(actionBean.actionType)) {
            ToastUtil.getInstance().show("存档配置文件下载失败导致无法使用存档，请检查网络后重试~若多次失败请反馈给我们~");
        } else {
            ToastUtil.getInstance().show("存档配置文件下载失败导致无法上传存档，请检查网络后重试~若多次失败请反馈给我们~");
        }
        actionBean.onFail();
    }

    /**
     * Hook for subclasses. In this base class it does nothing.
     */
    public void onConfigLoaded(ArchiveActionBean actionBean) {
    }

    /**
     * Turns every "Android/data/<newPkg>/" into "Android/data/<oldPkg>/". The trailing slash stops
     * a package name that is a prefix of another from matching.
     */
    public static String replaceAppDir(String path, String newPkg, String oldPkg) {

        return path.replace(String.format("Android/data/%s/", newPkg), String.format("Android/data/%s/", oldPkg));
    }

    public void saveBytes(ArchiveActionBean actionBean, byte[] body) {

        ArchiveFileWriter.getInstance().write(body);
    }

    public void postToMain(Runnable runnable) {
        ThreadUtil.runOnMain(runnable);
    }

}
