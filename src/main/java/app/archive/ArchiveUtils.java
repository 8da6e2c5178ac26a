/*
 * Packs a package's save files into an XOR-masked zip, removes local files named by such a zip or
 * by an upload config, and clears or lists the Mods and Saves folders. packArchive walks each path
 * through writeEntryToZip, fills a four-byte size header in front of the zip data and XORs the
 * whole buffer with NORMAL_ARCHIVE_KEY. restoreFromZip undoes the XOR, skips the header, maps each
 * entry name onto the target package's data or split directory and deletes what it names. All
 * deletions pass through deleteFileSafely or deleteDocumentTree, which spare the download database
 * and the default shared preferences. Slow work runs on TaskExecutor or a new thread, and results
 * reach SessionDispatcher and OperationCallback on the main thread.
 */
package app.archive;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.ArchiveConfigMainBean;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.ArchiveUploadBean;
import com.ralrivia.tool.bean.archive.FileBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;
import com.ralrivia.tool.bean.config.ConfigBean;

import app.activity.ActivityStack;
import app.archive.db.ArchiveDao;
import app.dialog.MessageDialog;
import app.cache.dispatch.SessionDispatcher;
import app.archive2.ArchiveUploadCallback;
import app.dialog2.ArchiveLog;
import app.dialog2.TaskExecutor;
import app.config2.ConfigManager;
import app.config2.PluginAppManager;
import app.resource.StringResources;
import app.main.core.storage.ArchiveFileTool;
import app.storage.StorageDocument;
import app.util.EventLogger;
import app.util.PlatformUtils;
import app.util.StreamUtils;
import app.util.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArchiveUtils {
    public static final String NORMAL_ARCHIVE_NAME = "normal_archive";
    /**
     * Tree URI prefix of the primary external volume, where %3A is the URL-encoded colon; paths
     * after it stay encoded until writeEntryToZip decodes them.
     */
    private static final String PROVIDER_TREE_PREFIX = "content://com.android.externalstorage.documents/tree/primary%3A";
    private static final String DOCUMENT_DATA_PREFIX = "Android%2Fdata/document/primary%3A";
    private static final String ANDROID_DATA_PATH_PREFIX = "Android%2Fdata%2F";
    private static final String DOCUMENT_PRIMARY_PREFIX = "/document/primary%3A";
    /**
     * Built from the name string; with its ASCII characters this is a 14-byte key, and packing and
     * restoring both cycle through it in xorWithKey.
     */
    public static final byte[] NORMAL_ARCHIVE_KEY = NORMAL_ARCHIVE_NAME.getBytes();
    public static final int NORMAL_ARCHIVE_KEY_LENGTH = NORMAL_ARCHIVE_KEY.length;
    /**
     * Read once when the class loads. writeEntryToZip packs only plain files under this root.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Every method in this class that takes this callback invokes it on the main thread.
     */
    public interface OperationCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * Every occurrence of sourcePackage becomes targetPackage, then one leading sdcard prefix is
     * dropped so the name is relative to the split directory. For example,
     * sdcard/Android/data/com.a/files/s.sav with com.a to com.b gives
     * Android/data/com.b/files/s.sav. A /data/data path keeps its prefix for restoreFromZip to
     * map.
     */
    private static String normalizeEntryPath(Context context, String entryPath, String sourcePackage, String targetPackage) {
        String filePath = entryPath.replace(sourcePackage, targetPackage);
        if (filePath.startsWith("/sdcard/")) {
            filePath = filePath.replace("/sdcard/", "");
        } else if (filePath.startsWith("sdcard/")) {
            filePath = filePath.replace("sdcard/", "");
        } else if (filePath.startsWith("/Android/")) {
            filePath = filePath.replace("/Android/", "Android/");
        }
        return filePath;
    }

    private static void confirmDelete(Context context, final Runnable runnable) {
        ConfigBean configBean = ConfigManager.getInstance().getConfig();
        MessageDialog dlg = new MessageDialog(context);
        dlg.setTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
        // The wording depends on whether the config deletes archive files, and a fixed word in it
        // is then replaced with configBean.mArchiveModuleName.
        String message = configBean.needDeleteArchiveFile() ? StringResources.getInstance().getStrings().mTextNoticeArchiveFileDel : StringResources.getInstance().getStrings().mTextNoticeArchiveDel;
        message = message.replace("存档", configBean.mArchiveModuleName);
        dlg.setMessage(message);
        dlg.setPositiveText(StringResources.getInstance().getStrings().mTextConfirm);
        dlg.setNegativeText(StringResources.getInstance().getStrings().mTextCancel);
        // No negative listener is set, so only the positive button ever runs the action.
        dlg.setPositiveListener2((v, dialog) -> {
            EventLogger.log("存档删除");
            runnable.run();
        });
        dlg.show();
    }

    /**
     * Returns false on any exception, including an unreadable source file, because writeEntryToZip
     * rethrows read errors instead of skipping them.
     */
    public static boolean packArchive(Context context, List<String> filePaths, File archiveZip) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(baos);
        try {
            long totalSize = 0;
            byte[] bs = new byte[8192];
            // Reserves offset 0 to 3 before any zip bytes, so the zip data begins at offset 4 and
            // the header can be filled in once the total size is known.
            baos.write(new byte[4]);
            for (String path : filePaths) {
                path = path.replace("\\", File.separator);
                totalSize += writeEntryToZip(context, zos, path, bs);
            }
            zos.close();

            // 写入文件大小
            byte[] data = baos.toByteArray();
            FileOutputStream fos = new FileOutputStream(archiveZip);
            // Stores the low 32 bits of the summed source lengths in big-endian order; a total of
            // 300 bytes, for example, becomes 00 00 01 2C. The value counts uncompressed source
            // sizes, not the zip size.
            data[0] = (byte) (totalSize >> 24);
            data[1] = (byte) (totalSize >> 16);
            data[2] = (byte) (totalSize >> 8);
            data[3] = (byte) (totalSize >> 0);
            // The XOR also covers the header, so restoreFromZip must undo it before the header can
            // be recognised and skipped.
            xorWithKey(data);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Recurses through directories and adds one entry per file, returning the summed source
     * lengths. Directories get no entry of their own, so an empty or unlistable directory adds
     * nothing and returns 0.
     */
    private static long writeEntryToZip(Context context, ZipOutputStream zos,
                                        String entryPath, byte[] buffer) {
        long entrySize = 0;
        InputStream is = null;
        java.nio.file.Path srcPath = null;
        File srcFile = null;
        // Document-tree URIs are read through StorageDocument and the content resolver; any other
        // string is treated as a filesystem path.
        boolean isDocFile = entryPath.startsWith(PROVIDER_TREE_PREFIX);
        if (!isDocFile) {
            srcFile = new File(entryPath);
        }

        if (isDirectoryPath(context, entryPath)) {
            // 目录
            ArchiveLog.info("isDirectory");
            if (isDocFile) {
                StorageDocument df = StorageDocument.fromTree(context, Uri.parse(entryPath));
                StorageDocument[] dfs = df.listFiles();
                if (dfs == null || dfs.length == 0) {
                    return 0;
                }
                for (StorageDocument dfss : dfs) {
                    entrySize += writeEntryToZip(context, zos, dfss.getUri().toString(), buffer);
                }
            } else {
                File[] filess = srcFile.listFiles();
                if (filess == null || filess.length == 0) {
                    return 0;
                }
                for (File file : filess) {
                    entrySize += writeEntryToZip(context, zos, file.getAbsolutePath(), buffer);
                }
            }
        } else {
            ArchiveLog.info("isFile");
            // 文件
            try {
                String filePath = "";
                long totalSize = 0;
                if (isDocFile) {
                    // 文档路径映射到sdcard/下
                    ArchiveLog.info("isDocumentFile");
                    StorageDocument df = StorageDocument.fromSingle(
                            context, Uri.parse(entryPath));
                    is = context.getContentResolver().openInputStream(df.getUri());
                    filePath = entryPath.replace(PROVIDER_TREE_PREFIX, "");
                    // When usesPackageDataTree is true, the expected document prefix embeds the
                    // host's own package name; otherwise the shared Android/data document prefix
                    // is matched. A path matching neither keeps its encoded tree form.
                    if (PlatformUtils.usesPackageDataTree()) {
                        String pkg = ANDROID_DATA_PATH_PREFIX + ToolApplication.getIns().getPackageName()
                                + DOCUMENT_PRIMARY_PREFIX;
                        if (filePath.startsWith(pkg)) {
                            filePath = filePath.replace(pkg, "sdcard/");
                        }
                    } else {
                        String externalDir = DOCUMENT_DATA_PREFIX;
                        if (filePath.startsWith(externalDir)) {
                            filePath = filePath.replace(externalDir, "sdcard/");
                        }
                    }
                    // Decoding happens after the prefix checks, so those checks compare the
                    // still-encoded form.
                    filePath = URLDecoder.decode(filePath);
                    totalSize = df.length();
                } else {
                    // A plain file outside SDCARD_ROOT is skipped silently: no entry is written
                    // and its size counts as 0.
                    if (!entryPath.startsWith(SDCARD_ROOT)) {
                        ArchiveLog.info("return " + entryPath);
                        return totalSize;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        srcPath = srcFile.toPath();
                        is = Files.newInputStream(srcPath);
                    } else {
                        is = new FileInputStream(srcFile);
                    }
                    // With a root of /storage/emulated/0, for example,
                    // /storage/emulated/0/Android/data/com.x/files/a.sav becomes
                    // sdcard/Android/data/com.x/files/a.sav, the same shape the document branch
                    // produces.
                    filePath = entryPath.replace(SDCARD_ROOT, "sdcard");
                    ArchiveLog.info("SDCARD_FILE_PRE " + filePath);
                    totalSize = srcFile.length();
                }
                entrySize += totalSize;
                // Entry names are kept relative so that restoreFromZip can resolve them under a
                // base directory.
                if (filePath.startsWith("/")) {
                    filePath = filePath.substring(1);
                }
                ArchiveLog.info("totalSize " + totalSize);
                ArchiveLog.info("filePath " + filePath);
                ZipEntry entry = new ZipEntry(filePath);
                zos.putNextEntry(entry);
                int len;
                while ((len = is.read(buffer)) != -1) {
                    zos.write(buffer, 0, len);
                }
                entry.setSize(totalSize);
                is.close();
                zos.closeEntry();
            } catch (Exception e) {
                // A file that cannot be read fails the whole pack, so no archive goes out short.
                throw new IllegalStateException(e);
            }
        }
        return entrySize;
    }

    /**
     * Goes through deleteFileSafely, so the same protected files are kept.
     */
    public static void deleteFile(File file) {
        deleteFileSafely(file);
    }

    /**
     * Clears the package's archive records, then takes the cached or freshly fetched upload config
     * and deletes every data and sdcard include path. It then deletes each bean's archive file,
     * closes the session and restarts the app. An onPrepare from the config cache is reported as
     * onFail instead.
     */
    public static void downloadAndRestore(ArrayList<LorreNixFileBean> restoreBeans, final String pkgName, final OperationCallback callback) {
        ArchiveDao.deleteByPackage(pkgName);
        ArchiveConfigCache.getInstance().fetchConfig(pkgName, new ArchiveUploadCallback<ArchiveUploadBean>() {
            @Override
            public void onUpload(ArchiveConfigMainBean configMainBean, ArchiveUploadBean archiveUploadBean) {
                // The cast holds for every bean that downloadConfig builds, since it always
                // creates NormalArchiveUploadBean.
                NormalArchiveUploadBean uploadBean = (NormalArchiveUploadBean) archiveUploadBean;
                NormalArchiveUploadBean.ConfigItemBean data = uploadBean.data;
                if (data != null) {
                    for (String include : data.include) {
                        // Each include is a format pattern filled with pkgName, and its first ten
                        // characters are then cut. For example, data/data/%s/files with com.x
                        // becomes com.x/files and then files. /data/data/%s/files gives
                        // /com.x/files and then /files. Both resolve under getAppDataDir.
                        include = String.format(include, pkgName);
                        include = include.substring(10);
                        if (include.startsWith(pkgName) || include.startsWith("/" + pkgName)) {
                            include = include.substring(pkgName.length() + 1);
                        }
                        ArchiveUtils.deleteFile(new File(PluginAppManager.getInstance().getAppDataDir(pkgName), include));
                    }
                }

                NormalArchiveUploadBean.ConfigItemBean sdcard = uploadBean.sdcard;
                if (sdcard != null) {
                    for (String include : sdcard.include) {
                        // sdcard includes are formatted the same way but resolved unchanged under
                        // getAppSplitDir.
                        include = String.format(include, pkgName);
                        ArchiveUtils.deleteFile(new File(
                                PluginAppManager.getInstance().getAppSplitDir(pkgName), include));
                    }
                }

                for (LorreNixFileBean bean : restoreBeans) {
                    if (bean.archiveFile.exists()) {
                        bean.archiveFile.delete();
                    }
                }
                // The session close and onSuccess run on the main thread, while the delayed
                // restart is requested from the callback's own thread.
                ToolApplication.getIns().runOnMainThread(() -> {
                    SessionDispatcher dispatcher = SessionDispatcher.getInstance();
                    dispatcher.onClose();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
                ActivityStack.getInstance().restartAppDelayed(true);
            }

            @Override
            public void onPrepare() {
                ToolApplication.getIns().runOnMainThread(() -> {
                    SessionDispatcher dispatcher = SessionDispatcher.getInstance();
                    dispatcher.onClose();
                    if (callback != null) {
                        callback.onFail();
                    }
                });
            }
        });
    }

    /**
     * Deletes the Mods and Saves subtrees of the package's files document on a new thread, then
     * closes the session on the main thread. When files is missing or unlistable, it returns at
     * once and no close is dispatched.
     */
    private static void clearDataFolders(Context context, String packageName) {
        StorageDocument fileDoc = ArchiveFileTool.openPackageDir(context, packageName).findFile("files");
        if (fileDoc == null || !fileDoc.exists() || fileDoc.listFiles() == null) {
            return;
        }
        Runnable task = () -> {
            for (StorageDocument file : fileDoc.listFiles()) {
                if (TextUtils.equals("Mods", file.getName())
                        || TextUtils.equals("Saves", file.getName())) {
                    deleteDocumentTree(file);
                }
            }
            ToolApplication.getIns().runOnMainThread(() -> {
                SessionDispatcher dispatcher = SessionDispatcher.getInstance();
                dispatcher.onClose();
            });
        };
        new Thread(task).start();
    }

    private static void clearExternalDataFolders(Context context, String packageName) {
        File dataDir = new File(PluginAppManager.getInstance().getAppSplitDir(packageName),
                "Android/data/" + packageName + "/files");
        // In market space, the host package name inside the path is replaced with packageName.
        if (isCustomStorage(context)) {
            dataDir = new File(dataDir.getAbsolutePath().replace(context.getPackageName(), packageName));
        }
        // A missing or unlistable directory ends at once with the completion toast; no thread
        // starts and no session close is sent.
        if (!dataDir.exists() || dataDir.listFiles() == null) {
            ToastUtil.getInstance().show("删除完成");
            return;
        }
        final File finalDataDir = dataDir;
        Runnable task = () -> {
            for (File file : finalDataDir.listFiles()) {
                if (TextUtils.equals("Mods", file.getName())
                        || TextUtils.equals("Saves", file.getName())) {
                    deleteFileSafely(file);
                }
            }
            ToolApplication.getIns().runOnMainThread(() -> {
                SessionDispatcher dispatcher = SessionDispatcher.getInstance();
                dispatcher.onClose();
                ToastUtil.getInstance().show("删除完成");
            });
        };
        new Thread(task).start();
    }

    public static void prepareArchive(Context context) {
    }

    /**
     * Removes the host package's archive records, then clears Mods and Saves through the document
     * tree when that storage is in use outside market space, and through plain files otherwise.
     */
    public static void clearCurrentAppData(Context context) {
        final String pkgName = ToolApplication.getIns().getPackageName();
        ArchiveDao.deleteByPackage(pkgName);
        if (PlatformUtils.usesDocumentTree()
                && !PluginAppManager.getInstance().isMarketSpace()) {
            clearDataFolders(context, pkgName);
            return;
        }
        clearExternalDataFolders(context, pkgName);
    }

    /**
     * Always shows the confirmation dialog before restoreFromZip runs.
     */
    public static void restoreWithConfirm(Context context, final String businessKey, final String archivePath, final String entrySourcePackage, final String archiveName,
                                          final OperationCallback callback) {
        restoreArchive(context, true, businessKey, archivePath, entrySourcePackage, archiveName, callback);
    }

    /**
     * Removes the local files that the archive's entries name, mapped onto archiveName's
     * directories, then deletes the archive file itself; no entry content is extracted.
     */
    private static void restoreFromZip(Context context, final String businessKey,
                                       String archivePath, String entrySourcePackage, String archiveName, final OperationCallback callback) {
        // The record is removed before the arguments are checked, so even an empty call clears it.
        // That early path only sends onMessage and never calls the callback.
        ArchiveDao.deleteRecord(archiveName, businessKey);
        if (TextUtils.isEmpty(archivePath)
                || TextUtils.isEmpty(entrySourcePackage)
                || TextUtils.isEmpty(archiveName)) {
            SessionDispatcher dispatcher = SessionDispatcher.getInstance();
            dispatcher.onMessage(businessKey);
            return;
        }
        TaskExecutor.getInstance().execute(() -> {
            File archiveFile = null;
            FileInputStream fis = null;
            ByteArrayOutputStream baos = null;
            ZipInputStream zis = null;
            try {
                archiveFile = new File(archivePath);
                // When the config doesn't ask for file deletion, no entries are touched, but the
                // archive file is still deleted below.
                boolean needDeleteFile = ConfigManager.getInstance().getConfig().needDeleteArchiveFile();
                if (needDeleteFile) {
                    fis = new FileInputStream(archiveFile);
                    baos = new ByteArrayOutputStream();
                    StreamUtils.copy(fis, baos, new byte[8192]);
                    byte[] bs = baos.toByteArray();
                    // A plain zip starts with P K 3 4 and is read unchanged; anything else is
                    // taken as packArchive output and XORed back. After that the first four bytes
                    // are the size header, not P K, so the second check skips them. A file shorter
                    // than four bytes throws here and ends in onFail.
                    if (bs[0] != 'P' || bs[1] != 'K' || bs[2] != 3 || bs[3] != 4) {
                        xorWithKey(bs);
                    }
                    InputStream is = new ByteArrayInputStream(bs);
                    if (bs[0] != 'P' || bs[1] != 'K' || bs[2] != 3 || bs[3] != 4) {
                        is.skip(4);
                    }
                    zis = new ZipInputStream(is);
                    ZipEntry entry = null;
                    while ((entry = zis.getNextEntry()) != null) {
                        String entryPath = entry.getName();
                        if (entry.isDirectory()) {
                            // 忽略目录
                            continue;
                        }
                        entryPath = normalizeEntryPath(context, entryPath, entrySourcePackage, archiveName);
                        // Entries under il2cpp, the download database and the default shared
                        // preferences file are never deleted.
                        if (entryPath.contains("/il2cpp/")) {
                            continue;
                        }
                        if (entryPath.contains("/databases/archive_down_info")) {
                            continue;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String sharedPreferencesName = "/shared_prefs/" + PreferenceManager
                                    .getDefaultSharedPreferencesName(ToolApplication.getIns());
                            if (entryPath.contains(sharedPreferencesName)) {
                                continue;
                            }
                        }
                        File entryFile;
                        File baseDir;
                        // With source com.a and target com.b, /data/data/com.a/files/x is already
                        // /data/data/com.b/files/x after normalizing. Cutting ten characters
                        // leaves /com.b/files/x, and the archiveName branch strips /com.b, leaving
                        // /files/x under getAppDataDir.
                        if (entryPath.startsWith("data/data")
                                || entryPath.startsWith("/data/data")) {
                            String relativePath = entryPath.substring(10);
                            if (relativePath.startsWith(entrySourcePackage)
                                    || relativePath.startsWith("/" + entrySourcePackage)) {
                                relativePath = relativePath.substring(entrySourcePackage.length() + 1);
                            } else if (relativePath.startsWith(archiveName)
                                    || relativePath.startsWith("/" + archiveName)) {
                                relativePath = relativePath.substring(archiveName.length() + 1);
                            }
                            baseDir = new File(
                                    PluginAppManager.getInstance().getAppDataDir(archiveName), "");
                            entryFile = new File(baseDir, relativePath);
                        } else {
                            baseDir = new File(
                                    PluginAppManager.getInstance().getAppSplitDir(archiveName), "");
                            entryFile = new File(baseDir, entryPath);
                        }
                        // The canonical containment check drops entries whose names climb out of
                        // the base directory, such as ../../other.db.
                        if (!isWithinDirectory(baseDir, entryFile)) {
                            continue;
                        }
                        deleteFileSafely(entryFile);
                    }
                }
                // Runs whether or not any entries were processed.
                archiveFile.delete();
                ToolApplication.getIns().runOnMainThread(() -> {
                    SessionDispatcher dispatcher = SessionDispatcher.getInstance();
                    dispatcher.onMessage(businessKey);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ToolApplication.getIns().runOnMainThread(() -> {
                    SessionDispatcher dispatcher = SessionDispatcher.getInstance();
                    dispatcher.onMessage(businessKey);
                    if (callback != null) {
                        callback.onFail();
                    }
                });
            } finally {
                StreamUtils.closeQuietly(baos);
                StreamUtils.closeQuietly(fis);
                StreamUtils.closeQuietly(zis);
            }
        });
    }

    /**
     * Each bean runs with no callback. A bean without an archive file passes an empty path, so
     * restoreFromZip only clears its record and sends onMessage.
     */
    public static void restoreAll(Context context, List<LorreNixFileBean> lorreNixFileBeans) {
        if (lorreNixFileBeans == null || lorreNixFileBeans.isEmpty()) {
            return;
        }
        for (LorreNixFileBean bean : lorreNixFileBeans) {
            restoreFromZip(context, bean.primaryKey, bean.archiveFile == null ? "" : bean.archiveFile.getAbsolutePath(),
                    bean.archiveBean.packageName, bean.pkgName, null);
        }
    }

    /**
     * With showConfirm set, nothing runs until the dialog's positive button is pressed.
     */
    public static void restoreArchive(Context context, boolean showConfirm, final String businessKey, final String archivePath, final String entrySourcePackage, final String archiveName,
                                      final OperationCallback callback) {
        if (showConfirm) {
            confirmDelete(context, () -> {
                restoreFromZip(context, businessKey, archivePath, entrySourcePackage, archiveName, callback);
            });
            return;
        }
        restoreFromZip(context, businessKey, archivePath, entrySourcePackage, archiveName, callback);
    }

    /**
     * Recurses to delete every file document below the given one; directory documents are only
     * walked, not deleted, by this method.
     */
    private static void deleteDocumentTree(StorageDocument documentFile) {
        if (!documentFile.exists()) {
            return;
        }
        if (documentFile.isDirectory()) {
            StorageDocument[] children = documentFile.listFiles();
            for (StorageDocument child : children) {
                deleteDocumentTree(child);
            }
            return;
        }
        documentFile.delete();
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A protected file left behind therefore keeps its parent directories in place.
     */
    private static void deleteFileSafely(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File child : file.listFiles() ) {
                deleteFileSafely(child);
            }
            file.delete();
            return;
        }
        // The download database and the host's default shared preferences file are matched by path
        // substring and kept.
        String path = file.getAbsolutePath();
        if (path.contains("/databases/archive_down_info")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String sharedPreferencesName = "/shared_prefs/" + PreferenceManager
                    .getDefaultSharedPreferencesName(ToolApplication.getIns());
            if (path.contains(sharedPreferencesName)) {
                return;
            }
        }
        file.delete();
    }

    /**
     * Canonical paths resolve .. and symbolic links. The added separator stops a sibling such as
     * /a/bc from passing for base /a/b, and an IOException counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * XORs in place while cycling through the key, so with the 14-byte key, byte 15 uses key byte
     * 1. Applying it twice restores the input.
     */
    public static void xorWithKey(byte[] bs) {
        for (int i = 0; i < bs.length; i++) {
            int index = i % NORMAL_ARCHIVE_KEY_LENGTH;
            bs[i] = (byte) (bs[i] ^ NORMAL_ARCHIVE_KEY[index]);
        }
    }

    /**
     * Collects one FileBean per direct child of Mods, then of Saves. A blank package name or a
     * missing folder gives an empty list.
     */
    public static List<FileBean> listArchiveFiles(Context context, String packageName) {
        List<FileBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(packageName)) {
            return result;
        }
        if (usesScopedStorage(context)) {
            File androidDataDir = new File(PluginAppManager.getInstance().getAppSplitDir(packageName),
                    "Android/data/" + packageName + "/files");
            if (!androidDataDir.exists() || androidDataDir.listFiles() == null) {
                return result;
            }
            File modsDir = new File(androidDataDir, "Mods");
            File savesDir = new File(androidDataDir, "Saves");
            if (modsDir.exists() && modsDir.listFiles() != null) {
                File[] files = modsDir.listFiles();
                for (File file : files) {
                    result.add(FileBean.buildFileBean(file));
                }
            }
            if (savesDir.exists() && savesDir.listFiles() != null) {
                File[] files = savesDir.listFiles();
                for (File file : files) {
                    result.add(FileBean.buildFileBean(file));
                }
            }
        } else {
            // This branch reads ArchiveFileTool's current package directory rather than one
            // derived from packageName.
            StorageDocument fileDoc = ArchiveFileTool.getInstance().getCurrentPackageDir().findFile("files");
            if (fileDoc == null || !fileDoc.exists() || fileDoc.listFiles() == null) {
                return result;
            }
            StorageDocument modsDoc = fileDoc.findFile("Mods");
            StorageDocument savesDoc = fileDoc.findFile("Saves");
            if (modsDoc != null && modsDoc.exists() && modsDoc.listFiles() != null) {
                StorageDocument[] files = modsDoc.listFiles();
                for (StorageDocument file : files) {
                    result.add(FileBean.buildFileBean(file));
                }
            }
            if (savesDoc != null && savesDoc.exists() && savesDoc.listFiles() != null) {
                StorageDocument[] files = savesDoc.listFiles();
                for (StorageDocument file : files) {
                    result.add(FileBean.buildFileBean(file));
                }
            }
        }
        return result;
    }

    /**
     * Tree URIs are resolved as single documents; other strings are checked on the filesystem.
     */
    private static boolean isDirectoryPath(Context context, String entryPath) {
        if (entryPath.startsWith(PROVIDER_TREE_PREFIX)) {
            StorageDocument df = StorageDocument.fromSingle(context, Uri.parse(entryPath));
            return df.isDirectory();
        } else {
            return new File(entryPath).isDirectory();
        }
    }

    private static boolean usesScopedStorage(Context context) {
        return true;
    }

    private static boolean isCustomStorage(Context context) {
        return PluginAppManager.getInstance().isMarketSpace();
    }
}
