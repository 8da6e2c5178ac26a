/*
 * Holds one shared instance whose write call transforms a byte array in place through
 * ArchiveUtils.xorWithKey; nothing is written to disk here.
 */
package app.archive.task.file;

import app.archive.ArchiveUtils;

/**
 * Encodes and decodes archive files: the bytes are XOR-ed in place with the archive key, so the
 * same call does both.
 */
public class ArchiveFileWriter {
    private static volatile ArchiveFileWriter instance;

    /**
     * Double-checked locking on the volatile field creates the instance once, even when several
     * threads race on the first call.
     */
    public static ArchiveFileWriter getInstance() {
        if (instance == null) {
            synchronized (ArchiveFileWriter.class) {
                if (instance == null) {
                    instance = new ArchiveFileWriter();
                }
            }
        }
        return instance;
    }

    /**
     * The caller's array is changed in place, so copy it first if the original bytes are still
     * needed.
     */
    public void write(byte[] bytes) {
        ArchiveUtils.xorWithKey(bytes);
    }
}
