/*
 * Tests the launcher that restores a bundled save and then starts the game activity. Restore state
 * lives in SharedUtil: a done flag, the version code and a start count. A start restores only when
 * no done flag is set, or when the stored version is lower than the installed one. It also
 * restores only once the start count reaches the target from the app's metadata. RestoreUtil maps
 * each folder under assets/SyviTia in the package file to a place on the device. PermissionsUtil
 * chooses which storage permissions to ask for.
 */
package com.syvitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import host.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {

    private Application app;
    private File savedPrefs;
    private File savedSdcard;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.mountStorage();
        // shared_prefs sits next to files in the app's data folder, so it is reached through the
        // files dir's parent.
        savedPrefs = new File(app.getFilesDir().getParent(), "shared_prefs/game_save.xml");
        savedSdcard = new File(Environment.getExternalStorageDirectory(), "WorldSave/slot1.sav");
    }

    /** Starts the launcher as the system does and waits until it hands off. */
    private Intent launch() throws Exception {
        ActivityController<RestoreActivity> controller = Robolectric.buildActivity(RestoreActivity.class).setup();
        RestoreActivity activity = controller.get();
        // Runs at most 500 rounds, each a 10 ms real sleep and 100 ms of looper time. The sleep
        // gives other work real time, and the idle runs the launcher's posted steps until it
        // finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the launcher hands off", activity.isFinishing());
        // This is the intent the launcher started when it handed off.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartRestoresBundledSaveThenStartsGame() throws Exception {
        Intent next = launch();

        assertEquals("com.synozo.world.GameActivity", next.getComponent().getClassName());
        assertTrue(new String(Files.readAllBytes(savedPrefs.toPath()), StandardCharsets.UTF_8).contains("Hero"));
        assertTrue(savedSdcard.isFile());
        assertNotNull("the progress dialog showed", ShadowDialog.getLatestDialog());
        // The restore shows this toast, and the progress dialog appeared as well.
        assertEquals("GameKillerApp", ShadowToast.getTextOfLatestToast());
        assertTrue(new SharedUtil(app).getRestoreFlag());
        assertEquals(Integer.valueOf(206), new SharedUtil(app).getVersionCode());
    }

    @Test
    public void laterStartHandsOffWithoutRestoringAgain() throws Exception {
        launch();
        // The game's own later changes must survive, so the second start must not overwrite this
        // file.
        Files.write(savedPrefs.toPath(), "changed by the game".getBytes(StandardCharsets.UTF_8));

        Intent next = launch();

        assertEquals("com.synozo.world.GameActivity", next.getComponent().getClassName());
        assertEquals("changed by the game", new String(Files.readAllBytes(savedPrefs.toPath()), StandardCharsets.UTF_8));
        assertEquals(Integer.valueOf(2), new SharedUtil(app).getStartCount());
    }

    @Test
    public void higherInstalledVersionClearsDoneFlagAndRestoresAgain() throws Exception {
        SharedUtil shared = new SharedUtil(app);
        // The done flag is set, but the stored version 205 is below the installed 206. So the
        // start restores again and stores 206.
        shared.setRestoreFlag(true);
        shared.setVersionCode(205);

        launch();

        assertTrue(savedPrefs.isFile());
        assertEquals(Integer.valueOf(206), shared.getVersionCode());
    }

    @Test
    public void startBelowTargetCountHandsOffWithoutRestoring() throws Exception {
        // With a target of 2, the first start only counts. The second start reaches the target and
        // restores.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt("syvitia.target_start_count", 2);

        launch();
        assertFalse(savedPrefs.exists());
        assertFalse(new SharedUtil(app).getRestoreFlag());

        launch();
        assertTrue("the second start reaches the target", savedPrefs.isFile());
    }

    @Test
    public void entriesMapOntoTheirFoldersAndOthersAreSkipped() throws Exception {
        File apk = new File(app.getCacheDir(), "bundle.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String name : new String[] {
                    "assets/SyviTia/external_data/files/a.txt", "assets/SyviTia/external_obb/main.obb",
                    "assets/SyviTia/internal/files/b.txt", "assets/SyviTia/sdcard/Docs/c.txt",
                    "assets/SyviTia/bin/background.png", "assets/other/d.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // The fake package path makes RestoreUtil read the zip built above instead of the test
        // app's own package.
        ContextWrapper context = new ContextWrapper(app) {
            @Override
            public String getPackageResourcePath() {
                return apk.getPath();
            }
        };

        // external_data goes under the external cache dir's parent, and external_obb goes into the
        // obb dir. internal goes under the data folder, and sdcard goes to the storage root. The
        // bin file is not copied.
        assertTrue(new RestoreUtil(context, null).doRestore());

        assertTrue(new File(app.getExternalCacheDir().getParent(), "files/a.txt").isFile());
        assertTrue(new File(app.getObbDir(), "main.obb").isFile());
        assertTrue(new File(app.getFilesDir().getParent(), "files/b.txt").isFile());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Docs/c.txt").isFile());
        assertFalse(new File(app.getFilesDir().getParent(), "bin/background.png").exists());
        assertNull(new File(Environment.getExternalStorageDirectory(), "d.txt").list());
    }

    @Test
    public void permissionsFollowTheApiLevelAndAPermanentDenialStopsAsking() throws Exception {
        RestoreActivity activity = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        int sdk = android.os.Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 by reflection and put back in finally, so later tests see the
        // real level.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 32);
        try {
            assertTrue("API 32 has no media permissions", new PermissionsUtil(activity).check(false));
        } finally {
            org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
        }

        String[] asked = new PermissionsUtil(activity).permissions;
        shadowOf(activity).clearNextStartedActivities();
        // Request code 10086 with three results of -1 (denied). The activity then makes no new
        // request and starts no settings page, and only shows the toast.
        activity.onRequestPermissionsResult(10086, asked, new int[] {-1, -1, -1});
        assertNull("no new request after a permanent denial", shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("请授予存储管理权限才能正常玩游戏~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staticRestoreRestoresWithoutUi() throws Exception {
        // Needs only the Application, with no activity or dialog, and still sets the done flag.
        RestoreUtil.staticRestore(app);

        assertTrue(savedPrefs.isFile());
        assertTrue(savedSdcard.isFile());
        assertTrue(new SharedUtil(app).getRestoreFlag());
    }
}
