/*
 * Offers two routes to game data: openPackageDir builds a storage-document tree Uri for a
 * package's data folder, and loadInfos walks the plugin's data and storage folders as plain files,
 * filling a path-keyed map of ArchiveInfo. openOutputStream opens a file for writing and can add
 * it to that same map, so one map can track what exists. The map is changed in place, and an entry
 * for a path already present replaces the old one.
 */
package app.main.core.storage;

import android.content.Context;
import android.net.Uri;

import com.ralrivia.tool.application.ToolApplication;

import app.archive.file.ArchiveInfo;
import app.config2.PluginAppManager;
import app.storage.StorageDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Reaches a game's Android/data folder: through its document tree where the platform requires it,
 * and as files otherwise.
 */
public class ArchiveFileTool {
    /**
     * The package name is appended raw, after the encoded folder path.
     */
    private static final String TREE_PREFIX = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F";
    private static volatile ArchiveFileTool instance;

    /**
     * Double-checked locking on the volatile field; of the methods here, only getCurrentPackageDir
     * needs the instance.
     */
    public static ArchiveFileTool getInstance() {
        if (instance == null) {
            synchronized (ArchiveFileTool.class) {
                if (instance == null) {
                    instance = new ArchiveFileTool();
                }
            }
        }
        return instance;
    }

    /**
     * The package's Android/data folder in the storage document tree.
     */
    public static StorageDocument openPackageDir(Context context, String packageName) {
        return StorageDocument.fromTree(context, Uri.parse(TREE_PREFIX + packageName));
    }

    /**
     * This tool's own package folder, resolved through the application context.
     */
    public StorageDocument getCurrentPackageDir() {
        ToolApplication app = ToolApplication.getIns();
        return openPackageDir(app, app.getPackageName());
    }

    /**
     * Records every file under the package's data and storage folders, keyed by path.
     */
    public static void loadInfos(Map<String, ArchiveInfo> infos, boolean includeDirs, String packageName) {
        PluginAppManager manager = PluginAppManager.getInstance();
        collect(infos, includeDirs, new File(manager.getAppDataDir(packageName)));
        // The storage copy is looked for under the split folder, at Android/data/ followed by the
        // package name.
        collect(infos, includeDirs, new File(manager.getAppSplitDir(packageName), "Android/data/" + packageName));
    }

    /**
     * Newer platforms keep the game's data in this app's own folders, which loadInfos reads too.
     */
    public static void loadInfosNewApi(Map<String, ArchiveInfo> infos, boolean includeDirs, String packageName) {
        loadInfos(infos, includeDirs, packageName);
    }

    private static void collect(Map<String, ArchiveInfo> infos, boolean includeDirs, File file) {
        // listFiles returns null for a file, a missing path or an unreadable folder; of these,
        // only a regular file gets recorded.
        File[] children = file.listFiles();
        if (children == null) {
            if (file.isFile()) {
                infos.put(file.getAbsolutePath(), new ArchiveInfo(file));
            }
            return;
        }
        // Folders, the starting one included, are recorded only when includeDirs is true; their
        // contents are walked either way.
        if (includeDirs) {
            infos.put(file.getAbsolutePath(), new ArchiveInfo(file));
        }
        for (File child : children) {
            collect(infos, includeDirs, child);
        }
    }

    /**
     * Opens the file for writing and records it in infos when asked.
     */
    public static FileOutputStream openOutputStream(Map<String, ArchiveInfo> infos, String path, boolean createParents,
                                                    boolean append, boolean record) throws IOException {
        File file = new File(path);
        if (createParents) {
            // Parent folders are made only on request; without them, a missing folder makes the
            // FileOutputStream constructor throw FileNotFoundException.
            file.getParentFile().mkdirs();
        }
        // When append is false, an existing file is truncated at once.
        FileOutputStream out = new FileOutputStream(file, append);
        if (record) {
            // The entry is taken right after opening, so its size and time are those from before
            // anything is written; its key is the path exactly as given.
            infos.put(path, new ArchiveInfo(file));
        }
        return out;
    }
}
