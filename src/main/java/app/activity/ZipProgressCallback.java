/*
 * onEntry gets the open ZipInputStream together with the current entry and a reusable buffer, so
 * it can read that entry's bytes; it may throw any exception.
 */
package app.activity;

import com.ralrivia.tool.bean.resp.GameModuleItemBean;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Called once before an archive is read, then for each file entry in it.
 */
public interface ZipProgressCallback {
    void onStart();

    void onEntry(GameModuleItemBean bean, ZipInputStream zipInputStream, String entryName, ZipEntry entry, byte[] buffer) throws Exception;
}
