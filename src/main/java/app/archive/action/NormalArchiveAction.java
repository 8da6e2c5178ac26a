/*
 * Builds the upload list for a standard archive from the bean's config and drives the progress
 * dialog for this action. collectFiles handles the sdcard and data sections in turn: it resolves
 * each section's exclude entries into a set of path prefixes, then resolves its include entries,
 * adding them whole or walking into those that overlap an excluded prefix. startCollect shows the
 * dialog on the main thread with totalSize 20, and postProgressUpdate reruns tickProgress every 40
 * ms, which moves progress by stage and finishes the bean on cancel or failure. One lazily created
 * instance is shared.
 */
package app.archive.action;

import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;

import app.dialog2.ArchiveLog;
import app.dialog.ProgressDialog;
import app.util.ThreadUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * 普通存档上传：按配置收集本地存档文件
 */
public class NormalArchiveAction extends ArchiveActionBase<NormalArchiveUploadBean> {
    /**
     * volatile so the double-checked getInstance never sees a half-built instance.
     */
    private static volatile NormalArchiveAction instance;

    /**
     * Tag passed to ArchiveLog for this class's log lines.
     */
    private static final String TAG = "i";

    private NormalArchiveAction() {
    }

    /**
     * 收集上传文件，排除黑名单路径
     * @param filePath 路径
     * @param uploadFileList 上传文件列表
     * @param excludePrefix 黑名单路径集合
     */
    private void collectUploadFiles(File filePath, List<String> uploadFileList, HashSet<String> excludePrefix) {
        // Prefixes are compared as plain strings, so "/d/save" also excludes "/d/save2"; with
        // include "/d/f" and exclude "/d/f/cache", "/d/f" is walked, its "cache" child skipped and
        // "/d/f/a.sav" added.
        String pathStr = filePath.getAbsolutePath();
        // Missing paths are dropped without a log line.
        if (!filePath.exists()) {
            return;
        }
        if (excludePrefix.isEmpty()) {
            //黑名单为空，直接加入上传列表
            uploadFileList.add(pathStr);
        } else {
            //是否有黑名单路径位于当前路径之下
            boolean loopResult = false;
            //遍历黑名单，如果文件路径在黑名单路径之下，则不采集到上传列表
            for (String path : excludePrefix) {
                //当前的file路径在黑名单路径之下
                if (pathStr.startsWith(path)) {
                    //完全包含
                    return;
                }
                //黑名单路径在当前路径之下
                else if (path.startsWith(pathStr)) {
                    loopResult = true;
                    break;
                }
            }
            if (!loopResult) {
                //与黑名单没有交集，添加到上传列表中
                uploadFileList.add(pathStr);
            } else {//有交集，文件夹则继续收集子文件
                if (filePath.isDirectory()) {
                    File[] filePaths = filePath.listFiles();
                    // listFiles gives null for an unreadable directory, which is then skipped.
                    if (filePaths == null) {
                        return;
                    }
                    for (File temp : filePaths) {
                        collectUploadFiles(temp, uploadFileList, excludePrefix);
                    }
                } else {
                    uploadFileList.add(pathStr);
                }
            }
        }
    }

    /**
     * 双重检查的单例
     */
    public static final NormalArchiveAction getInstance() {
        // Outer check avoids locking once created; the inner one stops two threads both building
        // an instance.
        if (instance == null) {
            synchronized (NormalArchiveAction.class) {
                if (instance == null) {
                    instance = new NormalArchiveAction();
                }
            }
        }
        return instance;
    }

    private void tickProgress(ArchiveActionBean bean) {
        // A null context ends the tick chain without finishing the bean.
        if (bean.context == null) {
            return;
        }
        boolean cancel = bean.cancel;
        if (!cancel && !bean.isFail && !bean.isUploadFail) {
            if (bean.dlgProgress == null) {
                return;
            }
            // Collect stage: progress rises by one per tick and is held at 20, yet the chain keeps
            // rescheduling until another stage changes totalSize.
            if (bean.totalSize == 20) {
                bean.progress++;
                //收集阶段进度不超过20
                bean.progress = Math.min(bean.progress, 20);
                bean.dlgProgress.setProgress(bean.progress, 100);
                postProgressUpdate(bean);
            } else if (bean.totalSize == 70) {
                //这里不处理
            } else if (bean.progress < bean.totalSize && !cancel && !bean.isSuccess) {
                bean.progress++;
                postProgressUpdate(bean);
                bean.dlgProgress.setProgress(bean.progress, 100);
            } else {
                if (bean.dlgProgress != null) {
                    bean.dlgProgress.dismiss();
                }
            }
        } else {
            bean.finish();
        }
    }

    /**
     * Must run on the main thread because it creates and shows the dialog; it also starts the tick
     * chain.
     */
    private void showCollecting(ArchiveActionBean bean) {
        bean.dlgProgress = new ProgressDialog(bean.context);
        bean.dlgProgress.setText("\u5b58\u6863\u6587\u4ef6\u6536\u96c6\u4e2d\uff0c\u8bf7\u7a0d\u5019~");
        bean.dlgProgress.show();
        postProgressUpdate(bean);
    }

    public void startCollect(ArchiveActionBean bean) {
        bean.totalSize = 20;
        ThreadUtil.runOnMain(() -> {
            showCollecting(bean);
        });
    }

    @Override
    public void postProgressUpdate(ArchiveActionBean bean) {
        // Each tick is posted 40 ms later through ToolApplication, so ticks run one after another,
        // not in parallel.
        ToolApplication.getIns().runDelayed(() -> tickProgress(bean), 40);
    }

    /**
     * 收集本地需要上传的文件，排除黑名单文件夹等
     */
    @Override
    public void collectFiles(ArchiveActionBean bean) {
        // archiveUploadBeanNormal must be set before this runs; it is dereferenced without a
        // check.
        String packageName = bean.packageName;
        //存档上传配置
        NormalArchiveUploadBean configBean = bean.archiveUploadBeanNormal;

        if (configBean.sdcard != null) {
            //先收集黑名单文件目录，生成黑名单list的set文件到excludePrefix
            HashSet<String> excludePrefix = new HashSet<>();
            // Each exclude set is built per section, so sdcard exclusions never filter data
            // includes.
            for (String excludeStr : configBean.sdcard.exclude) {
                if (excludeStr.contains("%s")) {
                    excludeStr = String.format(excludeStr, bean.getMutliPackage(bean.packageName));
                }
                // With multi-package name m, "Android/data/%s/files" becomes vSdcardUser +
                // "/Android/data/m/files"; other entries go under bean.sdcard.
                if (excludeStr.startsWith("Android/data/") || excludeStr.startsWith("/Android/data/")) {
                    //Android/data/开头的路径基于vSdcardUser
                    bean.realName = new File(bean.vSdcardUser, excludeStr).getAbsolutePath();
                } else {
                    //外部存储，末尾追加并获取黑名单文件全路径字符串
                    bean.realName = new File(bean.sdcard, excludeStr).getAbsolutePath();
                }
                //添加到黑名单路径字符串集合里面
                excludePrefix.add(resolvePath(bean, bean.getMutliPackage(bean.packageName), bean.packageName));
            }
            //收集白名单文件目录
            for (String excludeStr : configBean.sdcard.include) {
                if (excludeStr.contains("%s")) {
                    excludeStr = String.format(excludeStr, bean.getMutliPackage(bean.packageName));
                }
                if (excludeStr.startsWith("Android/data/") || excludeStr.startsWith("/Android/data/")) {
                    bean.realName = new File(bean.vSdcardUser, excludeStr).getAbsolutePath();
                } else {
                    bean.realName = new File(bean.sdcard, excludeStr).getAbsolutePath();
                }
                /**
                 * excludePrefix可能为空，如果为空，则直接添加到上传列表，不为空则需要过滤
                 */
                String filePath = resolvePath(bean, bean.getMutliPackage(bean.packageName), bean.packageName);
                //如果黑名单不为空，过滤掉黑名单里面的路径
                if (excludePrefix.isEmpty()) {
                    bean.uploadFileList.add(filePath);
                } else {
                    File includeFile = new File(filePath);//用于判断文件路径是否为文件夹，如果为文件夹，则说明需要遍历所有的子目录文件
                    collectUploadFiles(includeFile, bean.uploadFileList, excludePrefix);
                }
            }
        }
        // Logs the sdcard-section results before the data section adds more.
        ArchiveLog.log(TAG, "bean.uploadFileList", bean.uploadFileList);

        //读取data分区
        if (configBean.data != null) {
            //获取黑名单file集合
            HashSet<String> excludePrefix = new HashSet<>();
            //遍历黑名单文件路径
            ArchiveLog.log(TAG, "configBean.data.exclude", configBean.data.exclude);
            // Entries are cut at 10 characters, so each must be at least that long, as in
            // "/data/data/...".
            for (String excludeStr : configBean.data.exclude) {
                // Read like an include below, since vData is already the package's folder:
                // "/data/data/%s/cache" becomes vData+"/cache".
                String realPath = excludeStr.substring(10);
                if (realPath.startsWith("%s/") || realPath.startsWith("/%s/")) {
                    realPath = realPath.substring(3);
                }
                //得到黑名单文件全路径file
                bean.realName = new File(bean.vData, realPath).getAbsolutePath();
                //获取黑名单文件全路径字符串
                excludePrefix.add(resolvePath(bean, bean.getMutliPackage(bean.packageName), bean.packageName));
            }
            //遍历白名单文件路径
            for (String excludeStr : configBean.data.include) {
                // Include entries are not formatted; the "%s" segment is removed instead.
                // "/data/data/%s/files" gives "/%s/files", then "/files", so the path becomes
                // vData+"/files". An entry of just "%s" or "/%s" maps to vData itself.
                String realPath = excludeStr.substring(10);
                if (realPath.startsWith("%s/") || realPath.startsWith("/%s/")) {
                    realPath = realPath.substring(3);
                } else if (TextUtils.equals(realPath, "%s") || TextUtils.equals(realPath, "/%s")) {
                    realPath = "";
                }
                //获取白名单全路径
                realPath = new File(bean.vData, realPath).getAbsolutePath();
                ArchiveLog.log(TAG, "include", realPath);
                bean.realName = realPath;
                //获取白名单全路径前缀字符串
                String filePath = resolvePath(bean, bean.getMutliPackage(bean.packageName), bean.packageName);
                //如果黑名单为空，则直接添加到文件，否则添加到具体的文件(可能是文件夹等)
                if (excludePrefix.isEmpty()) {
                    // Same rule as the sdcard section: add whole when nothing is excluded, else
                    // filter through collectUploadFiles.
                    bean.uploadFileList.add(filePath);
                } else {
                    //过滤子目录，收集文件路径
                    collectUploadFiles(new File(filePath), bean.uploadFileList, excludePrefix);
                }
            }
        }
    }
}
