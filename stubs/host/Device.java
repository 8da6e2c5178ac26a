// Stand-in for a part of the device that Robolectric leaves out: the primary shared storage
// volume. Without it the platform gives apps no obb folder (Context.getObbDir() is null).
package host;

import org.robolectric.shadows.ShadowEnvironment;

public final class Device {
    private Device() {
    }

    /** Mounts one shared storage volume and makes it the external storage directory. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("emulated/0").toPath());
    }
}
