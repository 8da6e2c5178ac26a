/*
 * A download record kept in public fields. getExt prefers serializing archiveBean and falls back
 * to the stored ext string. getProgress reads the downloaded size from disk.
 */
package com.ralrivia.tool.bean.archive;

import app.data.DataItem;
import app.util.JsonHelper;

import java.io.File;

/**
 * A download record: the archive, its file and whether it was used (useResult 1).
 */
public class LorreNixFileBean extends DataItem {
    public int useResult;
    public String primaryKey;
    public String pkgName;
    public String ext;
    public File archiveFile;
    public EntityArchiveBean archiveBean;

    /**
     * The archive as JSON, as the record stores it.
     */
    public String getExt() {
        return archiveBean != null ? JsonHelper.getInstance().toJson(archiveBean, EntityArchiveBean.class) : ext;
    }

    /**
     * Bytes of the archive file on disk.
     */
    public long getProgress() {
        // length() is 0 for a file that does not exist yet, so a download that has not started
        // reports 0.
        return archiveFile == null ? 0 : archiveFile.length();
    }

    @Override
    public String getHolderMapKey() {
        return primaryKey;
    }
}
