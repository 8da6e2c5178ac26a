/*
 * Reads a whole text file into memory at once; the result cannot tell an empty file from a missing
 * one.
 */
package app.dialog2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The whole file as UTF-8 text; "" when it is missing or unreadable.
     */
    public static String readFile(File file) {
        try {
            // isFile rules out directories and missing paths before anything is read.
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
