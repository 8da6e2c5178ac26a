/*
 * Maps an archive bean to its local file by handing only its primary key to ArchiveFiles; the
 * bean's other fields play no part.
 */
package app.archive;

import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.utils.ArchiveFiles;

import java.io.File;

public class ArchivePaths {

    /**
     * The archive's downloaded file, named by its primary key.
     */
    public static File getArchiveFile(EntityArchiveBean archive) {
        return ArchiveFiles.getArchiveFile(archive.getPrimaryKey());
    }
}
