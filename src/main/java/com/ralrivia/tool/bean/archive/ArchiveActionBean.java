/*
 * Holds the mutable state of one archive action tied to an Android activity: the selected archive
 * and its config, files to upload, zip and progress counters, failure, success and cancel flags,
 * and the listeners told about results. The constructor resolves working directories from the
 * package it is given. The small helpers read the selected archiveBean and fall back to defaults
 * when it is unset. All fields are public, so callers fill them in and read them directly while
 * the action runs.
 */
package com.ralrivia.tool.bean.archive;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog.ProgressDialog;
import app.archive.ArchiveActionType;
import app.config2.PluginAppManager;
import app.archive2.ArchiveActionListener;
import app.archive2.ArchiveTaskCallback;
import app.dialog2.DialogManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ArchiveActionBean {
    public Activity context;
    public List<EntityArchiveBean> archiveBeanList = new ArrayList<>();
    public int jzIndex = -1, rwIndex = -1;
    public ArchiveConfigMainBean mainBean;
    public EntityArchiveBean archiveBean;
    public ArchiveActionListener mOnArchiveActionListener;
    public ProgressDialog dlgProgress;
    public List<String> uploadFileList = new ArrayList<>();

    public NormalArchiveUploadBean archiveUploadBeanNormal;
    public String positions, categorys, archiveName, realName, archiveDesc, pics, packageName;

    public File zipFile;
    public File archiveFile;
    public long archiveSize;
    public long totalSize;
    public boolean isFail, isSuccess, isUploadFail, cancel;
    public InputStream zis;
    /**
     * A single 8192-byte buffer allocated once per bean and reused for every use.
     */
    public byte[] bytes = new byte[8192];
    public int progress, oriIndex = -1, newIndex = -1;
    /**
     * Progress limits on a scale whose top value is MAX, which is 100.
     */
    public static final int SEARCH_MAX_PROGRESS = 20;
    public static final int MAX = 100;
    public static final int UPLOAD_MAX_PROGRESS = 70;
    public int zipCount;

    /**
     * Captured once, in epoch milliseconds, when the bean is constructed.
     */
    public long time = System.currentTimeMillis();
    public ArchiveActionType actionEnum, actionType;
    public ArchiveTaskCallback onArchiveUnZipListener;

    public String vSdcard, vSdcardUser, vData, vDataExt, sdcard;

    public ArchiveActionBean(String pkg) {
        sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sdcardUser = PluginAppManager.getInstance().getAppSplitDir(pkg);
        // Both virtual sdcard paths start as the plugin split directory returned for pkg.
        vSdcard = vSdcardUser = sdcardUser;
        String androidDataDir;
        // Context.getDataDir exists only from API 24 (N), where it gives the whole app data
        // directory. Older versions use the files directory instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            androidDataDir = ToolApplication.getIns().getDataDir().getAbsolutePath(); //应用数据目录
        } else {
            androidDataDir = ToolApplication.getIns().getFilesDir().getAbsolutePath(); //应用 files 目录
        }
        vData = vDataExt = androidDataDir;
    }

    /**
     * Closes any ProgressDialog shown for context through DialogManager. It does not reset any
     * fields.
     */
    public void finish() {
        DialogManager.getInstance().dismissByType(context, ProgressDialog.class);
    }

    public boolean isTK() {
        return false;
    }

    /**
     * Prefers the selected archive's packageName. It falls back to the argument when no archive is
     * set or that name is null or empty. For example, packageName "" with argument "a.b" returns
     * "a.b".
     */
    public String getMutliPackage(String arcInfoPackageName) {
        if (archiveBean == null || TextUtils.isEmpty(archiveBean.packageName)) {
            return arcInfoPackageName;
        }
        return archiveBean.packageName;
    }

    /**
     * Returns false when no archive is selected. Otherwise it returns the archive's own
     * encryptStatus check.
     */
    public boolean isEncrypt() {
        if (archiveBean == null) {
            return false;
        }

        return archiveBean.isEncrypt();
    }


    public boolean isYH() {
        return false;
    }

    /**
     * Forwards the failure to the listener if one is set and swallows any exception the listener
     * throws, so a throwing listener cannot break the caller's error path.
     */
    public void onFail() {
        try {
            if (mOnArchiveActionListener != null) {
                mOnArchiveActionListener.onFail();
            }
        } catch (Exception ignored) {
        }

    }

    public boolean forceShare() {
        return false;
    }
}
