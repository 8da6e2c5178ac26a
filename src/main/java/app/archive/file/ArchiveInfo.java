/*
 * Snapshots a File's path, length, modification time and kind once, at construction; later changes
 * on disk do not show here, and a missing file gives a length and time of 0.
 */
package app.archive.file;

import java.io.File;

/**
 * A file of a game's data as found on disk.
 */
public class ArchiveInfo {
    public String path;
    public long size;
    public long lastModified;
    public boolean directory;

    public ArchiveInfo(File file) {
        path = file.getAbsolutePath();
        size = file.length();
        lastModified = file.lastModified();
        directory = file.isDirectory();
    }
}
