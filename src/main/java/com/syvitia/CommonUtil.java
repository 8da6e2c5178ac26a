/*
 * Finds bundled archive files inside the app's own installed package file and reads launch
 * settings from the application's manifest meta-data. The has… checks share one list of entry
 * names, filled lazily by scanning the package zip on the first call and reused after that. Each
 * entry is sorted by name prefix against four roots below "assets/SyviTia". The meta-data getters
 * return null when the manifest has no meta-data bundle. startActivity needs the context to be an
 * Activity.
 */
package com.syvitia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtil {

    private final Context context;
    /**
     * Entry names found under the four roots. Null until the first has… call fills it, and never
     * rescanned after that; an empty list means nothing matched or the scan failed.
     */
    private LinkedList<String> userArchives = null;

    public CommonUtil(Context context) {
        this.context = context;
    }

    public boolean hasExternalDataArchive() {
        if( this.userArchives == null ) { this.userArchives = findUserArchives(); }
        throw new RuntimeException("codeing...");
    }

    public boolean hasExternalObbArchive() {
        if( this.userArchives == null ) { this.userArchives = findUserArchives(); }
        throw new RuntimeException("codeing...");
    }

    public boolean hasInternalArchive() {
        if( this.userArchives == null ) { this.userArchives = findUserArchives(); }
        throw new RuntimeException("codeing...");
    }

    public boolean hasSdCardArchive() {
        if( this.userArchives == null ) { this.userArchives = findUserArchives(); }
        // Any entry whose name starts with the sdcard root counts, e.g.
        // "assets/SyviTia/sdcard/Download/a.sav".
        for(String archive : this.userArchives) {
            if( archive.startsWith( this.getDirSelfSdCard() ) ) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUserArchive() {
        if( this.userArchives == null ) { this.userArchives = findUserArchives(); }
        return !this.userArchives.isEmpty();
    }

    /**
     * Walks every entry of the package zip once. The bare root names are skipped so only paths
     * below a root are kept. On an exception it returns whatever was collected before the failure.
     */
    private LinkedList<String> findUserArchives() {
        LinkedList<String> list = new LinkedList<>();
        try {
            String zip = context.getPackageResourcePath();
            ZipFile zip_file = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zip_file.entries();
            String dir_external_data = this.getDirSelfExternalData();
            String dir_external_obb = this.getDirSelfExternalObb();
            String dir_internal = this.getDirSelfInternal();
            String dir_sdcard = this.getDirSelfSdCard();
            while ( entries.hasMoreElements() ) {
                ZipEntry entry = entries.nextElement();
                String entry_name = entry.getName();
                if(
                    entry_name.equals(dir_external_data) ||
                    entry_name.equals(dir_external_obb) ||
                    entry_name.equals(dir_internal) ||
                    entry_name.equals(dir_sdcard)
                ) {
                    continue;
                }
                // No root is a prefix of another, so each entry is added at most once.
                if( entry_name.startsWith(dir_external_data) ) { list.add(entry_name); }
                if( entry_name.startsWith(dir_external_obb) ) { list.add(entry_name); }
                if( entry_name.startsWith(dir_internal) ) { list.add(entry_name); }
                if( entry_name.startsWith(dir_sdcard) ) { list.add(entry_name); }
            }
            zip_file.close();
        } catch (Exception e) {
            System.out.println("查找用户存档文件列表: 异常");
            e.printStackTrace();
        }
        return list;
    }

    /**
     * These are compared with zip entry names, e.g. "assets/SyviTia/internal".
     * File.separator is "/" on Android, which matches zip names.
     */
    public String getDirSelfExternalData() { return this.getDirSelfMain() + File.separator + "external_data"; }
    public String getDirSelfExternalObb() { return this.getDirSelfMain() + File.separator + "external_obb"; }
    public String getDirSelfInternal() { return this.getDirSelfMain() + File.separator + "internal"; }
    public String getDirSelfSdCard() { return this.getDirSelfMain() + File.separator + "sdcard"; }

    /**
     * Unlike the other paths this one has no "assets" prefix, because it is opened through the
     * AssetManager, whose paths start inside the assets folder.
     */
    public String getFileSelfBackground() { return "SyviTia" + File.separator + "bin" + File.separator + "background.png"; }
    /**
     * Not used by any code here.
     */
    public String getDirBin() { return this.getDirSelfMain() + File.separator + "bin"; }

    public String getDirSelfMain() {
        return "assets" + File.separator + "SyviTia";
    }

    public Boolean enableVersionCompare() throws Exception {
        Bundle bundle = this.getMetaData();
        if( bundle != null ) {
            // Bundle.getBoolean gives false when the key is absent, so a missing key disables the
            // version compare rather than yielding null.
            return bundle.getBoolean("syvitia.enable_version_compare");
        }
        return null;
    }

    public Integer getTargetStartCount() throws Exception {
        Bundle bundle = this.getMetaData();
        if( bundle != null ) {
            // A missing key reads as 0, so the start-count target is met on every start.
            return bundle.getInt("syvitia.target_start_count");
        }
        return null;
    }

    /**
     * Null when the key is absent. The value is a fully qualified class name inside this package.
     */
    public String getSourceStartClass() throws Exception {
        Bundle bundle = this.getMetaData();
        if( bundle != null ) {
            return bundle.getString("syvitia.source_start_class");
        }
        return null;
    }

    private Bundle getMetaData() throws Exception {
        PackageManager pm = context.getPackageManager();
        // Queries our own package, so the lookup's NameNotFoundException should not occur.
        // metaData is null when the manifest declares none.
        ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return applicationInfo.metaData;
    }

    public void startActivity(String class_name) throws Exception {
        // Throws ClassCastException unless the context is an Activity.
        Activity activity = (Activity) context;
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), class_name);
        intent.setAction( Intent.ACTION_MAIN );
        intent.addCategory( Intent.CATEGORY_LAUNCHER );
        // NEW_TASK plus MAIN/LAUNCHER makes the target start as a launcher entry.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        activity.startActivity( intent );
    }

    public Integer getVersionCode() throws Exception {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        // Uses the int versionCode field; isResetRestoreFinish compares these values numerically.
        return packageInfo.versionCode;
    }
}
