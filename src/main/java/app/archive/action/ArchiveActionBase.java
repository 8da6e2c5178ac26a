/*
 * Packs a package's saved files into a zip with a four-byte size header, uploads it, then
 * registers the uploaded archive through a request, moving a simulated progress bar along the way.
 * onConfigLoaded sets totalSize to 70 and calls startPacking, which shows a message on the main
 * thread, starts the progress ticker and runs doUpload on TaskExecutor. doUpload has the
 * subclass's collectFiles fill uploadFileList, then uploadArchive zips, waits for progress 20,
 * uploads and hands the result to upload. All stages share one ArchiveActionBean, whose cancel
 * flag stops each stage, and failures end in showFailure.
 */
package app.archive.action;

import android.app.Activity;

import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.response.base.ResponseBean;

import app.archive2.ArchiveActionListener;
import app.status.StatusCallback;
import app.dialog2.ArchiveLog;
import app.dialog2.TaskExecutor;
import app.archive.ArchiveActionType;
import app.archive.ArchiveEventHub;
import app.archive.task.ArchiveActionHelper;
import app.archive.task.ArchiveUploader;
import app.net.callback.ResponseDispatcher;
import app.archive.share.ArchiveAddRequest;
import app.utils.ArchiveFiles;
import app.util.HashUtil;
import app.util.ThreadUtil;
import app.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 存档操作基类
 */
public abstract class ArchiveActionBase<T> extends ArchiveActionHelper<T> {

    /**
     * Tag passed to ArchiveLog for this class's log lines.
     */
    private static final String TAG = "h";

    /**
     * 把文件（目录则遍历所有子文件）写入zip，并累计存档大小和文件个数
     */
    private void addToZip(ArchiveActionBean bean, ZipOutputStream zip, File file) {
        // Walks directories depth-first and writes each regular file as one entry whose name comes
        // from swapping the first matching virtual root prefix for a real-looking path.
        ArchiveLog.log(TAG, "filePath", file.getAbsolutePath(), file.exists(), file.isDirectory());
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] list = file.listFiles();
            if (list == null || list.length == 0) {
                return;
            }
            for (File temp : list) {
                addToZip(bean, zip, temp);
            }
        } else {
            try (FileInputStream in = new FileInputStream(file)) {
                String name = null;
                String absolutePath = file.getAbsolutePath();
                // The size is added before the prefix checks, so a file that falls through to the
                // final else still counts toward archiveSize, truncated to int.
                bean.archiveSize += (int) file.length();
                // For YH or TK beans the root is dropped, otherwise it becomes "sdcard": with root
                // "/v/u", "/v/u/Android/a.sav" gives "sdcard/Android/a.sav" or "/Android/a.sav".
                if (absolutePath.startsWith(bean.vSdcardUser)) {
                    if (bean.isYH() || bean.isTK()) {
                        name = absolutePath.replace(bean.vSdcardUser, "");
                    } else {
                        name = absolutePath.replace(bean.vSdcardUser, "sdcard");
                    }
                } else if (absolutePath.startsWith(bean.vSdcard)) {
                    if (bean.isYH() || bean.isTK()) {
                        name = absolutePath.replace(bean.vSdcard, "");
                    } else {
                        name = absolutePath.replace(bean.vSdcard, "sdcard");
                    }
                } else if (absolutePath.startsWith(bean.vData)) {
                    // Both data roots map to "data/data/" plus packageName, so entries read like
                    // app-private paths.
                    name = absolutePath.replace(bean.vData, "data/data/" + bean.packageName);
                } else if (absolutePath.startsWith(bean.vDataExt)) {
                    name = absolutePath.replace(bean.vDataExt, "data/data/" + bean.packageName);
                } else {
                    // Files under no known root get no entry and leave zipCount unchanged.
                    return;
                }
                bean.zipCount++;
                ZipEntry entry = new ZipEntry(name);
                zip.putNextEntry(entry);
                int count;
                // bean.bytes is one buffer reused for every file and must be non-null.
                while ((count = in.read(bean.bytes)) != -1) {
                    zip.write(bean.bytes, 0, count);
                }
                entry.setSize(file.length());
                zip.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //模拟进度更新
    private void advanceProgress(ArchiveActionBean bean) {
        // Each call raises progress by one; only below 20 or from 90 to 99 does it sleep 50 ms and
        // reschedule itself, so from 0 it climbs to 20 in about a second and stops, and stays
        // still from 20 to 89 while upload callbacks set progress.
        int progress = ++bean.progress;
        if (progress >= 100) {
            //已经完成，不需要更新
            return;
        }
        //进度大于等于90或者小于20时继续自动增加
        if (progress >= 90 || progress < 20) {
            try {
                //睡眠50毫秒
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //继续提交进度增加任务
            scheduleProgress(bean);
            return;
        }
    }

    /**
     * Runs on the main thread; the dialog may not exist yet, and the subclass's postProgressUpdate
     * schedules a tick either way.
     */
    private void showPackingMessage(ArchiveActionBean bean) {
        if (bean.dlgProgress != null) {
            bean.dlgProgress.setText("\u5b58\u6863\u6587\u4ef6\u6253\u5305\u4e2d\uff0c\u8bf7\u7a0d\u5019~");
        }
        postProgressUpdate(bean);
    }

    /**
     * Runs on a TaskExecutor thread; collectFiles must finish filling uploadFileList before
     * uploadArchive reads it.
     */
    private void doUpload(ArchiveActionBean bean) {
        if (bean.cancel) {
            return;
        }
        collectFiles(bean);
        uploadArchive(bean);
    }

    /**
     * Toast is picked in order: nothing collected or zipped, then upload failure, else packing
     * failure; cancel is set before finish so ticker loops stop.
     */
    public void showFailure(ArchiveActionBean bean) {
        ThreadUtil.runOnMain(() -> {
            if (bean.uploadFileList.isEmpty() || bean.zipCount == 0) {
                ToastUtil.getInstance().show("\u6682\u672a\u68c0\u6d4b\u5230\u672c\u5730\u6709\u5b58\u6863\uff0c\u8bf7\u5148\u73a9\u4f1a\u6e38\u620f\u8bd5\u4e0b~");
            } else if (bean.isUploadFail) {
                ToastUtil.getInstance().show("\u4e0a\u4f20\u5931\u8d25~");
            } else {
                ToastUtil.getInstance().show("\u6253\u5305\u5b58\u6863\u5931\u8d25~");
            }
            bean.cancel = true;
            bean.finish();
        });
    }

    /**
     * 执行子类的文件收集，然后开始上传
     */
    public void startPacking(ArchiveActionBean bean) {
        //显示打包提示
        ThreadUtil.runOnMain(() -> {
            showPackingMessage(bean);
        });
        // The packing message is posted before this check, so a cancelled bean still shows it.
        if (bean.cancel) {
            return;
        }
        // The self-driving ticker and the packing work both run on TaskExecutor, in parallel.
        scheduleProgress(bean);
        TaskExecutor.getInstance().execute(() -> doUpload(bean));
    }


    /**
     * A fresh zip file path is chosen per call; an empty upload list or a failed or empty zip goes
     * straight to showFailure.
     */
    public void uploadArchive(ArchiveActionBean bean) {
        if (bean.cancel) {
            return;
        }
        //生成压缩包文件
        bean.zipFile = createZipFile();
        if (bean.uploadFileList.isEmpty()) {
            //上传列表为空，显示失败提示
            showFailure(bean);
        } else if (zipFiles(bean, "jp.garud.ssimulator.shiba", bean.packageName)) {
            //zipFiles执行压缩操作，压缩完成后上传
            //等待模拟进度到达20
            while (!bean.cancel && bean.progress < 20) {
                // Polls every 40 ms until the ticker reaches 20 or the action is cancelled, so the
                // bar never jumps backwards when upload progress starts at 20.
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // onStatus's result is passed on as the token for upload; onComplete is treated as an
            // upload failure here.
            ArchiveUploader.requestUploadToken(bean, new StatusCallback() {
                @Override
                public void onStatus(String result) {
                    //提交存档信息
                    upload(bean, result);
                }

                // Maps the upload fraction onto 20 to 90 on the main thread, e.g. 0.5 gives 20 +
                // 35 = 55, and 1.0 gives 90, where advanceProgress resumes.
                @Override
                public void onProgress(double progress) {
                    //上传进度发生变化
                    ThreadUtil.runOnMain(() -> {
                        //上传进度映射到20~90
                        bean.progress = 20 + (int) (70 * progress);
                        // totalSize 90 marks the upload stage for the subclass's tick.
                        bean.totalSize = 90;
                        if (bean.dlgProgress != null) {
                            //设置上传进度
                            bean.dlgProgress.setProgress(bean.progress, 100);
                        }
                    });
                }

                @Override
                public void onComplete() {
                    //上传失败
                    bean.isUploadFail = true;
                    //显示失败的提示
                    showFailure(bean);
                }
            });
        } else {
            //没有打包到文件或打包出错，显示失败
            showFailure(bean);
        }
    }

    /**
     * 把上传列表中的文件打包成zip，成功返回true
     */
    public boolean zipFiles(ArchiveActionBean bean, String password, String packageName) {
        // The whole archive is built in memory; ZipOutputStream writes nothing before its first
        // entry, so these four zero bytes sit ahead of the zip data and are overwritten after
        // closing.
        try {
            bean.zipFile.getParentFile().mkdirs();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(baos);
            baos.write(new byte[4]);
            // Each configured path is turned into an absolute path under a virtual root before
            // zipping; paths already under a root are left as is.
            for (String filePath : bean.uploadFileList) {
                if (filePath.startsWith(bean.vSdcardUser)
                        || filePath.startsWith(bean.vSdcard)) {
                    //不处理
                } else if (filePath.startsWith("/sdcard/Android/data/") || filePath
                        .startsWith("sdcard/Android/data/")) {
                    // "/sdcard/Android/data/p/f" drops its first 7 characters to
                    // "/Android/data/p/f", placed under vSdcardUser; "sdcard/Android/data/p/f"
                    // gives "Android/data/p/f".
                    filePath = new File(bean.vSdcardUser, filePath.substring(7)).getAbsolutePath();
                } else if (filePath.startsWith("/Android/data/") || filePath
                        .startsWith("Android/data/")) {
                    filePath = new File(bean.vSdcardUser, filePath).getAbsolutePath();
                } else if (filePath.startsWith("/sdcard/") || filePath
                        .startsWith("sdcard/")) {
                    filePath = new File(bean.vSdcardUser, filePath.substring(7)).getAbsolutePath();
                } else if (filePath.startsWith(bean.vData) || filePath.startsWith(bean.vDataExt)) {
                    //不处理
                } else if (filePath.startsWith("/data/data/") || filePath
                        .startsWith("data/data/")) {
                    // "/data/data/p/x" drops 10 characters to "/p/x", so the result is vData
                    // joined with "/p/x".
                    filePath = new File(bean.vData, filePath.substring(10)).getAbsolutePath();
                }
                // Backslashes become the platform separator.
                filePath = filePath.replace("\\", File.separator);
                addToZip(bean, zip, new File(filePath));
            }
            zip.close();
            //如果zip数量为0，则删除zip文件
            if (bean.zipCount == 0) {
                bean.zipFile.delete();
                return false;
            }
            //前4个字节写入存档原始大小
            byte[] bytes = baos.toByteArray();
            // archiveSize is stored big-endian: 70000 (0x11170) gives 0x00, 0x01, 0x11, 0x70.
            bytes[0] = (byte) (bean.archiveSize >> 24);
            bytes[1] = (byte) (bean.archiveSize >> 16);
            bytes[2] = (byte) (bean.archiveSize >> 8);
            bytes[3] = (byte) (bean.archiveSize >> 0);
            FileOutputStream fos = new FileOutputStream(bean.zipFile);
            saveBytes(bean, bytes);
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The subclass's tick does nothing while totalSize is 70, so its repeating chain stops during
     * packing.
     */
    @Override
    public void onConfigLoaded(ArchiveActionBean bean) {
        bean.totalSize = 70;
        startPacking(bean);
    }

    /**
     * 提交模拟进度增加任务
     */
    public void scheduleProgress(ArchiveActionBean bean) {
        //提交任务，更新进度（提交给TaskExecutor线程池）
        TaskExecutor.getInstance().execute(() -> advanceProgress(bean));
    }


    /**
     * The name is a hash of the current millisecond time, so two calls in the same millisecond
     * give the same file.
     */
    public final File createZipFile() {
        String file = HashUtil.hash(System.currentTimeMillis() + "");
        return new File(ArchiveFiles.getArchiveDir(), file);
    }

    public abstract void collectFiles(ArchiveActionBean bean);

    public static final int DEFAULT_RETRY_COUNT = 5;

    /**
     * 提交存档信息
     * @param bean 存档上传数据
     * @param token 上传后得到的存档文件
     */
    public void upload(ArchiveActionBean bean, String token) {
        // token is the result from the upload callback's onStatus.
        if (bean.cancel) {
            return;
        }
        //刷新进度
        bean.totalSize = 100;
        //定时执行进度刷新任务
        scheduleProgress(bean);
        //创建提交存档请求
        ArchiveAddRequest archiveAddRequest = new ArchiveAddRequest();
        //定义上传结果
        ResponseDispatcher<String> dispatcher = new ResponseDispatcher<String>() {

            @Override
            public void onSuccess(ResponseBean<String> result) {
                // The layer calls onSuccess on failure and onFinish on success. Both outcomes set
                // cancel so the progress loops stop, and onError, called after either, ends the
                // action.
                bean.cancel = true;
                //显示失败提示
                ToastUtil.getInstance().show(result.msg);
            }

            // Success path: toast, then ArchiveEventHub is told the package name and whether the
            // bean is YH.
            @Override
            public void onFinish(ResponseBean<String> result) {
                bean.cancel = true;
                ToastUtil.getInstance().show("\u4e0a\u4f20\u6210\u529f~");
                ArchiveEventHub.getInstance().onResult(bean.packageName, bean.isYH());
            }

            @Override
            public void onError(ResponseBean<String> result) {
                bean.finish();
            }

        };
        //设置回调事件
        archiveAddRequest.setCallback(dispatcher);
        archiveAddRequest.setArchiveName(bean.archiveName);
        archiveAddRequest.setArchiveFile(token);
        // The reported size is the zip file on disk, including the four-byte header.
        archiveAddRequest.setArchiveSize(bean.zipFile.length());
        archiveAddRequest.fillPackageInfo(bean.packageName);
        archiveAddRequest.setCategoryIds(bean.categorys);
        archiveAddRequest.setStandbyVals(bean.positions);
        //存档截图
        archiveAddRequest.setArchivePic(bean.pics);
        //存档描述
        archiveAddRequest.setDescription(bean.archiveDesc);
        //发起请求
        archiveAddRequest.start();
    }

    /**
     * actionType is always TYPE_DOWN here; the caller's choice travels in actionEnum.
     */
    public void execute(Activity context, String packageName, List<EntityArchiveBean> archiveBeanList, ArchiveActionType actionEnum, ArchiveActionListener mOnArchiveActionListener) {
        //创建存档操作数据
        ArchiveActionBean bean = new ArchiveActionBean(packageName);
        bean.context = context;
        bean.packageName = packageName;
        bean.actionType = ArchiveActionType.TYPE_DOWN;
        bean.archiveBeanList = archiveBeanList;
        bean.actionEnum = actionEnum;
        bean.mOnArchiveActionListener = mOnArchiveActionListener;
        loadArchiveConfig(bean);
    }

    /**
     * Reuses the given bean, so fields it already holds, such as uploadFileList and progress, are
     * not reset here.
     */
    public void restart(ArchiveActionBean bean) {
        loadArchiveConfig(bean);
    }

}
