/*
 * Looks up installed packages through the application-wide package manager. Failures become null,
 * and a missing package becomes an empty name, so callers can chain
 * getAppName(getPackageInfo(name)) without checks.
 */
package app.tool.core.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralrivia.tool.application.ToolApplication;

/**
 * Installed-package lookups.
 */
public class PackageUtils {

    /**
     * Null when the package is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            // Flag 0 asks for the basic package info only. A package that is not installed throws,
            // and that is caught and turned into null.
            return ToolApplication.mApplication.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The app's label, or "" when there is no package.
     */
    public static String getAppName(PackageInfo info) {
        if (info == null || info.applicationInfo == null) {
            return "";
        }
        PackageManager pm = ToolApplication.mApplication.getPackageManager();
        // loadLabel gives a CharSequence. String.valueOf turns it into a String, which for a
        // missing label is the package name fallback that loadLabel supplies.
        return String.valueOf(info.applicationInfo.loadLabel(pm));
    }
}
