/*
 * Describes one game module as parsed from JSON, plus local download state that is never
 * serialized: the button state and the bytes received so far, measured against fileSize. The
 * module's id is its key both for holder lookups and for the file it is saved to.
 */
package com.ralrivia.tool.bean.resp;

import com.alibaba.fastjson.annotation.JSONField;

import app.data.DataItem;
import app.utils.ArchiveFiles;

import java.io.File;

/**
 * A downloadable game module. btnStatus is its button state: 0 idle, 1 downloading, 3 downloaded,
 * 6 unpacked into the game.
 */
public class GameModuleItemBean extends DataItem {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "packageName")
    public String packageName;

    @JSONField(name = "versionCode")
    public int versionCode;

    @JSONField(serialize = false)
    public int btnStatus;

    /**
     * Bytes downloaded so far.
     */
    @JSONField(serialize = false)
    public long progress;

    @JSONField(name = "fileSize")
    public long fileSize;

    /**
     * Where the module is downloaded to.
     */
    @JSONField(serialize = false)
    public File getSaveFile() {
        return ArchiveFiles.getArchiveFile(getHolderMapKey());
    }

    @JSONField(serialize = false)
    public boolean isZipSuc() {
        return btnStatus == 6;
    }

    @JSONField(serialize = false)
    public long getTotalBytes() {
        return fileSize;
    }

    @JSONField(serialize = false)
    public String getDownUrl() {
        return null;
    }

    @Override
    @JSONField(serialize = false)
    public String getHolderMapKey() {
        // This is also the key that getSaveFile passes to ArchiveFiles, so two beans with the same
        // id share one file.
        return id;
    }
}
