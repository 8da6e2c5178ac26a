/*
 * Answers storage-access questions from the running SDK level alone. R (API 30) and TIRAMISU (API
 * 33) are the cut-offs.
 */
package app.util;

import android.os.Build;

/**
 * Storage access rules by Android version.
 */
public class PlatformUtils {

    /**
     * From Android 11 another app's Android/data is reached only through a document tree.
     */
    public static boolean usesDocumentTree() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * From Android 13 the tree is granted per package folder instead of on Android/data.
     */
    public static boolean usesPackageDataTree() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * Gives the same answer as usesDocumentTree.
     */
    public static boolean isNewApi() {
        return usesDocumentTree();
    }
}
