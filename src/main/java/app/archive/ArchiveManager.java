/*
 * Installs and removes downloaded archive files by reading each one fully into memory, undoing a
 * repeating-key XOR when it is not a plain zip, and walking its zip entries. extractArchive is the
 * shared reader, and the callback passed to it decides what happens per entry: unzipArchive writes
 * each entry, while deleteArchives and removeArchive delete the file each entry maps to.
 * replaceStoragePrefix turns every entry name into a real path under external storage. Download
 * requests pass through checkAndDownload, which checks configured limits before queuing a task,
 * and results are reported back to LorreNixManager, which owns the persisted lists and button
 * states.
 */
package app.archive;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.config.ConfigBean;
import com.ralrivia.tool.bean.resp.GameModuleItemBean;

import app.activity.ArchiveListener;
import app.activity.ZipEntryHandler;
import app.activity.ZipProgressCallback;
import app.archive.download.LorreNixTask;
import app.archive.download.DownloadThreadPool;
import app.config2.ConfigManager;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.resource.StringResources;
import app.util.EventLogger;
import app.util.Logger;
import app.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveManager {

    /**
     * Both strings are also used as XOR keys; extractArchive picks one of them based on the
     * archive header.
     */
    private static final String ARCHIVE_KEY = "normal_archive";
    public static final String PACKAGE_NAME = "com.tocaboca.tocalifeworld";

    /**
     * Cached once; data byte i is XORed with key byte i % key length, so with a 14-byte key, data
     * byte 20 uses key byte 6.
     */
    private static final byte[] archiveKeyBytes = ARCHIVE_KEY.getBytes();
    private static final byte[] packageKeyBytes = PACKAGE_NAME.getBytes();
    private static final int archiveKeyLength = archiveKeyBytes.length;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile ArchiveManager instance;
    private static final String TAG = "r";

    /**
     * Always ends with "/" after the constructor, so replaceStoragePrefix can append "Android/"
     * straight onto it.
     */
    private String basePath;

    private ArchiveManager() {
        // A root such as "/storage/emulated/0" becomes "/storage/emulated/0/".
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!basePath.endsWith("/")) {
            basePath += "/";
        }
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static final ArchiveManager getInstance() {
        if (instance == null) {
            synchronized (ArchiveManager.class) {
                if (instance == null) {
                    instance = new ArchiveManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every "/pkgName/" is first swapped for the configured dstPackageInfo, then a leading sdcard
     * or Android prefix is moved onto basePath. With basePath "/storage/emulated/0/",
     * "sdcard/Pictures/a.png" becomes "/storage/emulated/0/Pictures/a.png" and "Android/x" becomes
     * "/storage/emulated/0/Android/x". String.replace changes every occurrence, not just the
     * prefix, and names with none of the four prefixes are returned unchanged.
     */
    private String replaceStoragePrefix(String pkgName, String name) {
        name = name.replace(String.format("/%s/", pkgName),
                ConfigManager.getInstance().getConfig().dstPackageInfo);
        if (name.startsWith("/sdcard/")) {
            name = name.replace("/sdcard/", basePath);
        } else if (name.startsWith("sdcard/")) {
            name = name.replace("sdcard/", basePath);
        } else if (name.startsWith("Android/")) {
            name = name.replace("Android/", basePath + "Android/");
        } else if (name.startsWith("/Android/")) {
            name = name.replace("/Android/", basePath + "Android/");
        }
        Logger.debug("name", name);
        return name;
    }

    /**
     * Splits on both slash and backslash, and only a whole ".." segment counts, so "a\..\b"
     * matches but "..x/b" does not.
     */
    private static boolean hasParentSegment(String entryName) {
        for (String segment : entryName.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each bean whose archive file exists is read again, and the file every entry maps to is
     * deleted. Only files are removed; directories stay.
     */
    public void deleteArchives(Collection<EntityArchiveBean> list) {
        boolean isSuc = true;
        for (EntityArchiveBean bean : list) {
            if (bean.getSaveFile().exists()) {
                isSuc = extractArchive(bean, new ZipEntryHandler() {
                    @Override
                    public void onEntry(GameModuleItemBean bean, ZipInputStream zipInputStream, String entryName, ZipEntry entry, byte[] buffer) throws Exception {
                        // Entries with a ".." segment, or under /il2cpp/ or /Unity/, are left
                        // alone, matching unzipArchive, which never writes those paths.
                        if (hasParentSegment(entryName)) {
                            return;
                        }
                        if (entryName.contains("/il2cpp/")) {
                            return;
                        } else if (entryName.contains("/Unity/")) {
                            return;
                        }
                        File dstFile = new File(replaceStoragePrefix(bean.packageName, entryName));
                        dstFile.delete();
                    }
                });
            }
            // Passes isBatch true, so LorreNixManager neither saves nor restarts per bean;
            // clearAll clears the lists and saves once afterwards.
            if (isSuc) {
                bean.getSaveFile().delete();
                LorreNixManager.getInstance().removeGameModuleItemBean(bean, true, true);
            }
        }
    }

    /**
     * Same per-entry deletion as deleteArchives, for one bean, behind a loading dialog. del
     * decides whether the downloaded archive is deleted too and whether the bean leaves the
     * persisted lists or only goes back to the not-installed state.
     */
    public void removeArchive(Context context, EntityArchiveBean bean, boolean del) {
        LoadingDialog.showLoading(context);

        boolean isSuc = true;
        if (bean.getSaveFile().exists()) {
            isSuc = extractArchive(bean, new ZipEntryHandler() {
                @Override
                public void onEntry(GameModuleItemBean bean, ZipInputStream zipInputStream, String entryName, ZipEntry entry, byte[] buffer) throws Exception {
                    if (hasParentSegment(entryName)) {
                        return;
                    }
                    if (entryName.contains("/il2cpp/")) {
                        return;
                    } else if (entryName.contains("/Unity/")) {
                        return;
                    }
                    File dstFile = new File(replaceStoragePrefix(bean.packageName, entryName));
                    dstFile.delete();
                }
            });
        }
        // removeGameModuleItemBean is reached only when extraction finished without an exception.
        if (isSuc) {
            if (del) {
                bean.getSaveFile().delete();
            }
            LorreNixManager.getInstance().removeGameModuleItemBean(bean, false, del);
        }
        LoadingDialog.hideLoading(context);
    }

    /**
     * Runs on the main thread because either branch may show a dialog. The trial gate blocks when
     * trialDownloadLimit is not negative, limit minus downSize is at most unZipSize, and the
     * market app is missing. With limit 5, one download running and 4 archives known, 5 - 1 = 4 <=
     * 4 blocks; with 3 archives known it passes. A negative limit turns the gate off.
     */
    public void checkAndDownload(Context context, EntityArchiveBean bean, int unZipSize, int downSize, ArchiveListener listener) {
        ToolApplication.mApplication.runOnMainThread(() -> {
            final ConfigBean bean1 = ConfigManager.getInstance().getConfig();
            if (bean1.trialDownloadLimit >= 0 && (bean1.trialDownloadLimit - downSize) <= unZipSize && !ToolApplication.mApplication.isMarketInstalled()) {
                new MessageDialog(context)
                        .hideNegativeButton()
                        .setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle)
                        .setDialogMessage(Html.fromHtml(bean1.installerTips))
                        .setPositiveText(StringResources.getInstance().getStrings().mTextGoSearch)
                        .setNegativeText(StringResources.getInstance().getStrings().mTextClose)
                        .setPositiveListener2((view, dlg) -> {
                            EventLogger.log("去搜索_体验");
                            ToolApplication.mApplication.openAppStore(context);
                        })
                        .show();
            } else {
                // supportLowVersion from config overrides the per-archive version check.
                if (ConfigManager.getInstance().getConfig().supportLowVersion || ToolApplication.mApplication.isVersionSupported(bean.versionCode)) {
                    // The listener fires before the task is queued; LorreNixManager uses this call
                    // to record the id in downloadingIds.
                    listener.onArchiveDownStart(bean);
                    DownloadThreadPool.getInstance().enqueue(new LorreNixTask().setArchive(bean));
                } else {
                    new MessageDialog(context)
                            .setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle)
                            .setDialogMessage(ConfigManager.getInstance().getConfig().lowVersionTips)
                            .setPositiveText(StringResources.getInstance().getStrings().mTextGoSearch)
                            .setNegativeText(StringResources.getInstance().getStrings().mTextCancel)
                            .setPositiveListener2((view, dlg) -> {
                                ToolApplication.mApplication.openAppStore(context);
                            })
                            .show();
                }
            }
        });
    }

    /**
     * onStart is called before anything is read. Any exception, including one thrown by the
     * callback, stops the walk and returns false, and entries already handled stay handled.
     */
    public boolean extractArchive(GameModuleItemBean bean, ZipProgressCallback callback) {
        Logger.debug(TAG, "runZipArchive", bean.id);
        boolean isSuc = true;
        FileInputStream inputStream = null;
        ByteArrayOutputStream cacheOutputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            callback.onStart();
            Logger.debug(TAG, "runZipArchive", bean.getSaveFile());
            inputStream = new FileInputStream(bean.getSaveFile());
            cacheOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            StreamUtils.copy(inputStream, cacheOutputStream, buffer);
            // The whole archive sits in memory, so memory use grows with archive size.
            byte[] data = cacheOutputStream.toByteArray();
            // 存档可能经过异或加密，先还原为 zip 数据
            if (data[4] == '$' && data[5] == '$' && data[6] == '`' && data[7] == 'e') {
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] ^ packageKeyBytes[i % packageKeyBytes.length]);
                }
            } else if (data[0] != 'P' || data[1] != 'K' || data[2] != 3 || data[3] != 4) {
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= archiveKeyBytes[i % archiveKeyLength];
                }
            }
            Logger.debug(TAG, "runZipArchive", data[0]);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            // If the decoded data still lacks the zip signature at offset 0, the reader starts at
            // offset 4.
            if (data[0] != 'P' || data[1] != 'K' || data[2] != 3 || data[3] != 4) {
                byteArrayInputStream.skip(4);
            }
            zipInputStream = new ZipInputStream(byteArrayInputStream);
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Directory entries are skipped; the writer creates parent folders itself.
                if (entry.isDirectory()) {
                    continue;
                }
                callback.onEntry(bean, zipInputStream, entryName, entry, buffer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuc = false;
        } finally {
            StreamUtils.closeQuietly(cacheOutputStream);
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(zipInputStream);
        }
        return isSuc;
    }

    /**
     * Writes each entry to its mapped path and reports unzip progress from onStart. A ".." segment
     * throws, which aborts the whole extraction with false; files written before it remain.
     */
    public boolean unzipArchive(EntityArchiveBean bean) {
        return extractArchive(bean, new ZipProgressCallback() {
            @Override
            public void onStart() {
                LorreNixManager.getInstance().onArchiveUnZipProgress(bean);
            }

            @Override
            public void onEntry(GameModuleItemBean bean, ZipInputStream zipInputStream, String entryName, ZipEntry entry, byte[] buffer) throws Exception {
                if (hasParentSegment(entryName)) {
                    throw new IOException("Invalid zip entry: " + entryName);
                }
                File dstFile = new File(replaceStoragePrefix(bean.packageName, entryName));
                Logger.debug(TAG, "unzipArchive", dstFile.getAbsolutePath(), basePath, entryName);
                // Parents are created before the il2cpp/Unity skip, so those folders can appear
                // empty. A name with no parent makes getParentFile null, and the resulting
                // exception ends extraction with false.
                dstFile.getParentFile().mkdirs();
                if (entryName.contains("/il2cpp/")) {
                    return;
                } else if (entryName.contains("/Unity/")) {
                    return;
                } else if (ToolApplication.mApplication.getPackageName().equals("com.kiloo.subwaysurf") && (entryName.endsWith("__info") && !entryName.endsWith("UnityCache/Shared/__info") && entryName.contains("UnityCache/Shared"))) {
                    // 写入 360 天后的时间戳代替原缓存信息
                    String value = String.format("-1\n%s\n1\n__data\n", (System.currentTimeMillis() / 1000L) + (360 * 24 * 60 * 60));
                    // Only when the host app's package equals that fixed id and the entry is an
                    // __info under UnityCache/Shared other than the folder's own top-level __info.
                    // Its content is replaced by generated text whose second line is now in
                    // seconds plus 360 * 86400 = 31,104,000.
                    StreamUtils.copyWithFlags(new ByteArrayInputStream(value.getBytes()), new FileOutputStream(dstFile), buffer, false, true);
                } else {
                    StreamUtils.copyWithFlags(zipInputStream, new FileOutputStream(dstFile), buffer, false, true);
                }
                // Picture entries are also inserted into MediaStore's external images table. The
                // MIME type is always image/png whatever the extension, and insert failures are
                // ignored, so the written file stays.
                if (entryName.startsWith("/sdcard/Pictures") || entryName.startsWith("sdcard/Pictures")) {
                    try {
                        final ContentResolver resolver = ToolApplication.mApplication.getContentResolver();
                        ContentValues values = new ContentValues(5);
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, dstFile.getName());
                        values.put(MediaStore.MediaColumns.DATA, dstFile.getPath());
                        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
                        values.put(MediaStore.MediaColumns.SIZE, dstFile.length());
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }
}
