/*
 * A list item for a pickable file, built from a java.io.File or a StorageDocument. filePath holds
 * an absolute path in the first case and a URI string in the second, and it is also the holder map
 * key. selected carries the pick state.
 */
package com.ralrivia.tool.bean.archive;

import app.data.DataItem;
import app.storage.StorageDocument;

import java.io.File;

/**
 * A file the player can pick for upload.
 */
public class FileBean extends DataItem {
    private String filePath;
    private String name;
    private boolean selected;

    public static FileBean buildFileBean(File file) {
        FileBean bean = new FileBean();
        bean.filePath = file.getAbsolutePath();
        bean.name = file.getName();
        return bean;
    }

    public static FileBean buildFileBean(StorageDocument document) {
        FileBean bean = new FileBean();
        // A document-tree entry is reached by URI, so the URI string is stored in filePath.
        bean.filePath = document.getUri().toString();
        bean.name = document.getName();
        return bean;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getHolderMapKey() {
        return filePath;
    }
}
