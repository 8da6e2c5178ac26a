/*
 * Picks the storage permissions that fit the device's API level, then checks or requests them. On
 * API 30 and above, when archives target shared storage, it uses all-files access and opens the
 * system settings screen instead of asking for runtime permissions. check and request take the
 * same flag, so they follow the same branch. The results come back to the hosting Activity, which
 * tells them apart by the two public request codes. Requests need the context to be an Activity.
 */
package com.syvitia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class PermissionsUtil {

    /**
     * The hosting activity compares incoming request codes with these two, so they must stay
     * distinct.
     */
    public int REQUEST_STORAGE_RESULT = 10086;
    public int REQUEST_SETTINGS_ACTION = 10087;
    private final Context context;

    private final String[] readAndWritePermissions = new String[] {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    private final String[] mediaPermissions = new String[] {
        "android.permission.READ_MEDIA_AUDIO",
        "android.permission.READ_MEDIA_IMAGES",
        "android.permission.READ_MEDIA_VIDEO",
    };

    /**
     * Fixed in the constructor, and used by both check and request.
     */
    public String[] permissions = null;

    public PermissionsUtil(Context context) {
        this.context = context;
        System.out.println("设备: " + Build.VERSION.SDK_INT);
        System.out.println("项目: " + context.getApplicationInfo().targetSdkVersion);
        // API 33 and above use the media read permissions, which lower levels do not have. Lower
        // levels use the read/write storage pair.
        if( Build.VERSION.SDK_INT >= 33) {
            this.permissions = this.mediaPermissions;
        } else {
            this.permissions = this.readAndWritePermissions;
        }
    }

    boolean isAndroidQ() {
        return Build.VERSION.SDK_INT >= 30;
    }

    /**
     * On API 30+ this is all-files access; below that, both read and write storage must be
     * granted.
     */
    boolean hasExternalStorageManager() {
        if(Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        } else {
            for(String permission : this.readAndWritePermissions) {
                if( ActivityCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED ) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The flag is true when some archive goes under the sdcard root. On API 30+ only all-files
     * access counts then. Otherwise every entry of permissions must be granted, e.g. on API 33
     * with false, all three media reads.
     */
    public boolean check( boolean isSdCardInputStream ) {
        if (Build.VERSION.SDK_INT >= 30) {
            if( isSdCardInputStream ) {
                System.out.println("检查额外存储管理权限: " + Environment.isExternalStorageManager());
                return Environment.isExternalStorageManager();
            }
        }
        for(String permission : this.permissions) {
            System.out.println("检查动态申请权限 : permission = " + permission + " ret = " + ActivityCompat.checkSelfPermission(context, permission));
            if( ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors check. Runtime requests report to onRequestPermissionsResult with
     * REQUEST_STORAGE_RESULT; the settings route reports to onActivityResult with
     * REQUEST_SETTINGS_ACTION.
     */
    public void request( boolean isSdCardInputStream ) {
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                if( isSdCardInputStream ) {
                    this.jumpSettingsAction();
                    return;
                }
            }
            ActivityCompat.requestPermissions((Activity) context, this.permissions, REQUEST_STORAGE_RESULT);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public  void jumpSettingsAction() {
        if (Build.VERSION.SDK_INT >= 30) {
            // Nothing is launched when access is already granted, so no activity result arrives in
            // that case.
            if( !Environment.isExternalStorageManager() ) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + this.context.getPackageName()));
                    ((Activity) this.context).startActivityForResult(intent, REQUEST_SETTINGS_ACTION);
                } catch (Exception e) {
                    // When the all-files screen cannot be opened, it opens the app's details
                    // screen instead. It uses the same request code, so the caller handles both
                    // screens alike.
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + this.context.getPackageName()));
                    ((Activity) this.context).startActivityForResult(intent, REQUEST_SETTINGS_ACTION);
                } // catch
            }
        }
    }
}
