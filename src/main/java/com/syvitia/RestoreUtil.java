/*
 * Decides whether to restore the bundled archives, and copies them from the package zip into
 * device folders. The start count, done flag and last version code are stored through sharedUtil.
 * The decision runs in order: clear the flag for a newer version, skip if done, skip below the
 * target start count, skip with no archive, otherwise copy. doRestore maps each of the four roots
 * to a device folder and writes every file below it, sending progress to an optional handler.
 * staticRestore runs the same decision on the caller's thread without a permission step and
 * reports by toast.
 */
package com.syvitia;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RestoreUtil {
    private final Context context;
    private final Handler handler;
    private final CommonUtil commonUtil;
    private final PermissionsUtil permissionsUtil;
    private final SharedUtil sharedUtil;

    /**
     * Synchronized on the class, so two callers cannot run a restore at the same time. The handler
     * is null, so no progress messages are sent.
     */
    public static synchronized void staticRestore(Context context) throws Exception {
        RestoreUtil restoreUtil = null;
        try {
            restoreUtil = new RestoreUtil( context, null );
            restoreUtil.addStartCount();
            if( restoreUtil.isResetRestoreFinish() ) {
                restoreUtil.resetRestoreFinish();
                System.out.println("重置恢复完成标志");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if( restoreUtil.isRestoreFinish() ) {
            System.out.println("已经恢复完成: 走人");
        } else if( !restoreUtil.isTargetStartCount() ) {
            System.out.println("没有命中次数: 走人");
        } else if( !restoreUtil.hasArchive() ) {
            System.out.println("没有存档文件: 走人");
        } else {
            boolean is_restore_success = restoreUtil.doRestore();
            if( is_restore_success ) {
                restoreUtil.tipsSuccess();
            } else {
                restoreUtil.tipsFailed();
            }
        }
    }

    /**
     * The handler may be null; restoreProgress then sends nothing.
     */
    public RestoreUtil(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.commonUtil = new CommonUtil(context);
        this.permissionsUtil = new PermissionsUtil(context);
        this.sharedUtil = new SharedUtil(context);
    }

    public CommonUtil getCommonUtil() { return this.commonUtil; }
    public PermissionsUtil getPermissionsUtil() { return this.permissionsUtil; }

    public void tipsSuccess() { Toast.makeText(this.context, "GameKillerApp", Toast.LENGTH_LONG).show(); }
    public void tipsFailed() { Toast.makeText(this.context, "游戏存档恢复失败 !!!", Toast.LENGTH_LONG).show(); }
    public void tipsPermission() { Toast.makeText(this.context, "请授予存储管理权限才能正常玩游戏~", Toast.LENGTH_SHORT).show(); }

    public void addStartCount() throws Exception {
        Integer start_count = this.sharedUtil.getStartCount();
        // Saturates, so a count at Integer.MAX_VALUE stays there instead of wrapping to negative.
        if( start_count < Integer.MAX_VALUE ) { ++start_count; }
        this.sharedUtil.setStartCount( start_count );
    }

    public void subStartCount() throws Exception {
        int start_count = this.sharedUtil.getStartCount();
        // Mirror of addStartCount, saturating at Integer.MIN_VALUE.
        if( start_count > Integer.MIN_VALUE ) { --start_count; }
        this.sharedUtil.setStartCount( start_count );
    }

    public boolean isRestoreFinish() throws Exception { return this.sharedUtil.getRestoreFlag(); }

    /**
     * Stores the current version with the flag, so isResetRestoreFinish can compare against it on
     * later starts.
     */
    public void setRestoreFinish() throws Exception {
        Integer version_code = this.commonUtil.getVersionCode();
        if( version_code == null ) { throw new RuntimeException("获得版本号失败"); }
        this.sharedUtil.setVersionCode( version_code );
        this.sharedUtil.setRestoreFlag( true );
    }

    public void resetRestoreFinish() throws Exception { this.sharedUtil.setRestoreFlag( false ); }

    /**
     * Example: stored 5 and installed 6 gives true; installed 5 gives false; no stored version
     * gives false. A null compare flag comes only from a missing meta-data bundle and raises an
     * exception.
     */
    public boolean isResetRestoreFinish() throws Exception {
        Boolean enable_version_compare = this.commonUtil.enableVersionCompare();
        if( enable_version_compare == null ) { throw new RuntimeException("获取版本对比标志失败"); }
        if( !enable_version_compare ) { return false; }
        Integer current_version_code = this.commonUtil.getVersionCode();
        Integer exists_version_code = this.sharedUtil.getVersionCode();
        if( exists_version_code == null || current_version_code <= exists_version_code ) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasArchive() throws Exception { return this.commonUtil.hasUserArchive(); }

    public boolean isTargetStartCount() throws Exception {
        // With a target of 3, this passes once the stored count is 3 or more. Both callers run
        // addStartCount first, so the current start is included.
        return this.sharedUtil.getStartCount() >= this.commonUtil.getTargetStartCount();
    }

    public void requestPermission() {
        // Sdcard-root archives switch the request to the all-files settings route on API 30+.
        this.permissionsUtil.request(this.commonUtil.hasSdCardArchive());
    }

    public boolean checkPermission() {
        return true;
    }

    /**
     * Maps each bundled root onto a device folder. For example,
     * "assets/SyviTia/internal/shared_prefs/a.xml" becomes "<app data
     * dir>/shared_prefs/a.xml". The done flag is set only after every entry is handled, and a
     * failed write returns false before that.
     */
    public boolean doRestore() throws IOException {
        try {
            String zip = context.getPackageResourcePath();
            ZipFile zip_file = new ZipFile(zip);
            Enumeration<? extends ZipEntry> enumeration = zip_file.entries();
            String dir_external_data = this.commonUtil.getDirSelfExternalData();
            String dir_external_obb = this.commonUtil.getDirSelfExternalObb();
            String dir_internal = this.commonUtil.getDirSelfInternal();
            String dir_sdcard = this.commonUtil.getDirSelfSdCard();
            context.getExternalFilesDir("");
            context.getObbDir();
            context.getFilesDir();
            // The external cache dir's parent is the app's external folder, e.g.
            // "assets/SyviTia/external_data/files/x" lands in "<external app folder>/files/x". The
            // files dir's parent is the app's data dir.
            String main_external_data = context.getExternalCacheDir().getParent();
            String main_external_obb = context.getObbDir().getAbsolutePath();
            String main_internal = context.getFilesDir().getParent();
            String main_sdcard = Environment.getExternalStorageDirectory().getPath();
            // Drops a trailing separator, so replacing a root, which has none, gives no double
            // "/".
            if( main_external_data.endsWith(File.separator) ) {
                main_external_data = main_external_data.substring(0, main_external_data.length() - 1);
            }
            if( main_external_obb.endsWith(File.separator) ) {
                main_external_obb = main_external_obb.substring(0, main_external_obb.length() - 1);
            }
            if( main_internal.endsWith(File.separator) ) {
                main_internal = main_internal.substring(0, main_internal.length() - 1);
            }
            if( main_sdcard.endsWith(File.separator) ) {
                main_sdcard = main_sdcard.substring(0, main_sdcard.length() - 1);
            }
            while ( enumeration.hasMoreElements() ) {
                ZipEntry entry = enumeration.nextElement();
                String entry_name = entry.getName();
                if(
                    entry_name.equals(dir_external_data) ||
                    entry_name.equals(dir_external_obb) ||
                    entry_name.equals(dir_internal) ||
                    entry_name.equals(dir_sdcard)
                ) {
                    continue;
                }
                String restore_cur_entry_name = null;
                // replaceFirst reads the root as a regex. The roots hold only letters, "_" and
                // "/", so they match literally.
                if( entry_name.startsWith(dir_external_data) ) { restore_cur_entry_name = entry_name.replaceFirst(dir_external_data, main_external_data); }
                if( entry_name.startsWith(dir_external_obb) ) { restore_cur_entry_name = entry_name.replaceFirst(dir_external_obb, main_external_obb); }
                if( entry_name.startsWith(dir_internal) ) { restore_cur_entry_name = entry_name.replaceFirst(dir_internal, main_internal); }
                if( entry_name.startsWith(dir_sdcard) ) { restore_cur_entry_name = entry_name.replaceFirst(dir_sdcard, main_sdcard); }
                // Entries outside the four roots, such as code and resources, are not restored.
                if( restore_cur_entry_name == null ) { continue; }
                // Directory entries only create the folder; their files come as separate entries.
                if( entry.isDirectory() ) {
                    this.createDirs(new File(restore_cur_entry_name));
                    continue;
                }
                InputStream input_stream = zip_file.getInputStream(entry);
                boolean is_write_success = this.doWriteFile(restore_cur_entry_name, input_stream);
                input_stream.close();
                // Returns before setRestoreFinish, so the done flag stays unset and a later start
                // tries again.
                if( ! is_write_success ) { return false; }
            } // while
            zip_file.close();
            // Reached only after every entry was handled.
            this.setRestoreFinish();
            System.out.println("恢复成功, 保存状态");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends message 200 with the file name and byte counts. RestoreActivity shows them in its
     * progress dialog.
     */
    private void restoreProgress(File fileOut, int max_size, int finish_size) {
        if( this.handler != null ) {
            try {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("file_name", fileOut.getName());
                bundle.putInt("max_size", max_size);
                bundle.putInt("finish_size", finish_size);
                message.setData(bundle);
                message.what = 200;
                this.handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean doWriteFile(String restore_cur_entry, InputStream input_stream) {
        try {
            File file = new File(restore_cur_entry);
            // The parent folders must exist before FileOutputStream can create the file.
            if( this.createDirs( file.getParentFile() ) ) {
                return this.fileWrite(file, input_stream);
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Tries mkdirs, then the step-by-step createDir, and returns true only when the folder exists
     * afterwards.
     */
    private boolean createDirs(File dir) {
        if( dir.exists() ) { return true; }
        if( dir.mkdirs() && dir.exists() ) { return true; }
        System.out.println("使用 mkdirs 创建多级目录: 失败");
        this.createDir(dir);
        if( dir.exists() ) { return true; }
        System.out.println("使用 mkdir 创建单级目录: 失败");
        System.out.println("创建目录失败: " + dir.getAbsolutePath());
        return false;
    }

    /**
     * Recurses to the topmost missing ancestor, then creates each level on the way back down.
     * mkdir results are ignored; callers check exists().
     */
    public void createDir(File dir) {
        if( dir.exists() ) { return; }
        File parent = dir.getParentFile();
        if( parent != null && !parent.exists() ) {
            this.createDir( parent );
        }
        dir.mkdir();
    }

    private boolean fileWrite(File fileOut, InputStream input_stream) throws IOException {
        int max_size = 0;
        int finish_size = 0;
        try {
            // The total is whatever available() reports before the first read, and it becomes the
            // progress maximum.
            max_size = input_stream.available();
            FileOutputStream output_stream = new FileOutputStream(fileOut);
            // Progress is reported once per read. A 3.5 MiB file needs at least four reads through
            // this 1 MiB buffer.
            byte[] buffer = new byte[1024 * 1024];
            int read_length = 0;
            while ((read_length = input_stream.read(buffer)) > 0) {
                output_stream.write(buffer, 0, read_length);
                output_stream.flush();
                finish_size += read_length;
                this.restoreProgress(fileOut, max_size, finish_size);
            }
            output_stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the bytes written so far before returning false.
            this.restoreProgress(fileOut, max_size, finish_size);
            return false;
        }
    }

}
