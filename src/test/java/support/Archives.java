/*
 * Builds and reads shared archive files for tests. pack zips name/content pairs behind a four-byte
 * placeholder. It then writes the size into the placeholder and XORs the whole buffer. entries
 * reverses this.
 */
package support;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Archive files as players share them: a 4-byte big-endian size, then a zip, all XOR-ed with the
 * key "normal_archive".
 */
public final class Archives {
    private Archives() {
    }

    /**
     * Entries given as name, content, name, content…
     */
    public static byte[] pack(String... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These are placeholders for the size. They can only be filled once the zip is complete.
        out.write(new byte[4]);
        // The size counts the uncompressed content bytes, not the zip's length.
        long size = 0;
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] content = entries[i + 1].getBytes(StandardCharsets.UTF_8);
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(content);
                zip.closeEntry();
                size += content.length;
            }
        }
        byte[] data = out.toByteArray();
        for (int i = 0; i < 4; i++) {
            // Big-endian: a size of 258 gives 0, 0, 1, 2.
            data[i] = (byte) (size >> (24 - 8 * i));
        }
        return xor(data);
    }

    private static byte[] xor(byte[] data) {
        byte[] key = "normal_archive".getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            // The key repeats by byte position across the header and the zip together. XOR undoes
            // itself, so this same method also decodes.
            data[i] ^= key[i % key.length];
        }
        return data;
    }

    /**
     * The entries of a shared archive file, by name.
     */
    public static Map<String, String> entries(byte[] file) throws Exception {
        // The clone stops decoding from changing the caller's array.
        byte[] data = xor(file.clone());
        Map<String, String> entries = new TreeMap<>();
        // Skips the four-byte size and does not check it.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data, 4, data.length - 4))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
