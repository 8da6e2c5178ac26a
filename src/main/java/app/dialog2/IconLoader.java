/*
 * Loads an asset file from the tool_icons folder into a byte array through one shared instance,
 * reaching the assets through ToolApplication's application object.
 */
package app.dialog2;

import com.ralrivia.tool.application.ToolApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the tool's icons from the app's assets (folder tool_icons).
 */
public class IconLoader {
    private static volatile IconLoader instance;

    public static IconLoader getInstance() {
        if (instance == null) {
            synchronized (IconLoader.class) {
                if (instance == null) {
                    instance = new IconLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The icon's bytes; empty when there is no such icon.
     */
    public byte[] readBytes(String name) {
        // The name is appended to the folder as given, so it may include subfolders;
        // try-with-resources closes the asset stream on every path.
        try (InputStream in = ToolApplication.mApplication.getAssets().open("tool_icons/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, gives a zero-length array, never null.
            return new byte[0];
        }
    }
}
