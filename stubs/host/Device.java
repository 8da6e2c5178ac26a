// Stand-in for a part of the device that Robolectric leaves out: the primary shared storage
// volume. Without it the platform gives apps no obb folder (Context.getObbDir() is null). Like a
// device's, its path stays the same for the life of the process; each mount starts it empty.
package host;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class Device {
    private static File volume;

    private Device() {
    }

    /** Mounts the shared storage volume, empty, as the external storage directory. */
    public static void mountStorage() {
        try {
            if (volume == null) {
                volume = Files.createTempDirectory("storage-emulated-0").toFile();
            }
            empty(volume);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir(volume.getAbsolutePath()).toPath());
    }

    private static void empty(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                empty(child);
                child.delete();
            }
        }
    }
}
