/*
 * Stream and file helpers built around copy, which pumps an input into an output through the
 * caller's buffer until the end of the stream, then flushes. copyWithFlags and copyFile add
 * closing, deleteFile recurses, and formatSize prints byte counts in binary units. saveBitmap and
 * copyFile print their failures and return false, while the others throw.
 */
package app.util;

import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Stream, file and size helpers.
 */
public class StreamUtils {

    /**
     * The buffer length sets the chunk size. Neither stream is closed here.
     */
    public static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
    }

    /**
     * Copies, then closes the input and the output as the flags ask.
     */
    public static void copyWithFlags(InputStream in, OutputStream out, byte[] buffer, boolean closeIn, boolean closeOut) throws IOException {
        try {
            copy(in, out, buffer);
        } finally {
            if (closeIn) {
                closeQuietly(in);
            }
            if (closeOut) {
                closeQuietly(out);
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children are deleted first
        // because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, so any alpha channel is dropped. The stream is closed by
            // try-with-resources.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 1023 gives "1023B", 1536 gives "1.50KB", 10485760 gives "10.00MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.ENGLISH keeps a dot as the decimal separator on every device locale.
        return String.format(Locale.ENGLISH, "%.2f%s", value, units[unit]);
    }

    /**
     * Creates the directory when needed and returns the (not yet existing) file in it.
     */
    public static File createFile(String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, name);
    }

    public static boolean copyFile(File src, File dst) {
        dst.getParentFile().mkdirs();
        // Both streams close in reverse order, even when the copy throws.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out, new byte[8192]);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
