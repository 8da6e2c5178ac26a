/*
 * Checks, on a Robolectric device, the rules that archive handling follows. These cover how
 * archive entry paths map into the game's data and storage folders by the game config, what is
 * collected for upload, when using a downloaded archive counts as done, and which files removing
 * it deletes. Each case builds its archive file and database record directly, so use and removal
 * start from an archive that is already downloaded for PKG.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;

import com.ralrivia.tool.bean.archive.ArchiveActionBean;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.ralrivia.tool.bean.archive.NormalArchiveUploadBean;

import app.archive.db.ArchiveDao;
import app.archive.action.NormalArchiveAction;
import app.archive.handler.NormalArchiveHandler;
import app.archive.task.ArchiveActionHelper;
import app.archive2.DefaultArchiveActionListener;
import app.dialog.MessageDialog;
import app.floating.FloatingButtonTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import support.Archives;
import support.ExitGuard;
import support.ToolTestBase;

public class ArchiveRulesTest extends ToolTestBase {
    private static final String PKG = "com.synozo.world";

    private ArchiveActionBean action() throws Exception {
        ArchiveActionBean actionBean = new ArchiveActionBean(PKG);
        actionBean.packageName = PKG;
        NormalArchiveUploadBean config = new NormalArchiveUploadBean();
        // The config is read afresh on every call, so a case that edits its include lists changes
        // only its own copy.
        config.writeJson(new JSONObject(new String(Files.readAllBytes(new File("stubs/server/game_config.json").toPath()), StandardCharsets.UTF_8)));
        actionBean.archiveUploadBeanNormal = config;
        return actionBean;
    }

    private String resolve(ArchiveActionBean actionBean, String entry) {
        actionBean.realName = entry;
        // PKG goes in as both package arguments. The cloned-package case below calls resolvePath
        // itself with a different first argument.
        return ArchiveActionHelper.resolvePath(actionBean, PKG, PKG);
    }

    @Test
    public void entriesMapIntoTheGamesFoldersByTheConfig() throws Exception {
        ArchiveActionBean actionBean = action();
        String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
        String data = app.getDataDir().getAbsolutePath();

        // The data/data/<package> prefix of an entry maps into the app's data folder, with or
        // without a leading slash.
        assertEquals(data + "/shared_prefs/a.xml", resolve(actionBean, "data/data/" + PKG + "/shared_prefs/a.xml"));
        assertEquals(data + "/files/b", resolve(actionBean, "/data/data/" + PKG + "/files/b"));
        // The sdcard prefix maps into external storage, whether or not the path lies under the
        // game's Android/data folder.
        assertEquals(storage + "/Android/data/" + PKG + "/files/Saves/c", resolve(actionBean, "sdcard/Android/data/" + PKG + "/files/Saves/c"));
        assertEquals(storage + "/Music/d", resolve(actionBean, "/sdcard/Music/d"));
        assertEquals("abandoned folders move to the first include",
                storage + "/Android/data/" + PKG + "/files/Saves/e", resolve(actionBean, "sdcard/WorldSave/e"));
        // A path that is already absolute inside external storage is returned unchanged.
        assertEquals(storage + "/x", resolve(actionBean, storage + "/x"));

        actionBean.realName = "/data/data/" + PKG + "2/files/b";
        // The entry names the clone's folder, PKG + "2", yet it lands in the same data folder as
        // the plain package.
        assertEquals("a cloned package's own folder", data + "/files/b", ArchiveActionHelper.resolvePath(actionBean, PKG + "2", PKG));
        // Changing the first sdcard include also redirects the abandoned folder, so the mapping
        // reads the config on every call.
        actionBean.archiveUploadBeanNormal.sdcard.include.set(0, "Documents/Saves");
        assertEquals(storage + "/Documents/Saves/e", resolve(actionBean, "sdcard/WorldSave/e"));
    }

    @Test
    public void aDataIncludeOfTheWholePackageFolderIsCollected() throws Exception {
        ArchiveActionBean actionBean = action();
        // An include that names the package's whole data folder, with no exclude, must add vData
        // itself to the upload list.
        actionBean.archiveUploadBeanNormal.data.include = List.of("/data/data/%s");
        actionBean.archiveUploadBeanNormal.data.exclude = List.of();
        NormalArchiveAction.getInstance().collectFiles(actionBean);
        assertTrue(actionBean.uploadFileList.contains(actionBean.vData));
    }

    private EntityArchiveBean archiveOnDisk(byte[] content) throws Exception {
        EntityArchiveBean bean = new EntityArchiveBean();
        bean.id = "77";
        bean.packageName = PKG;
        // The URL points at the test server, but the archive already sits where ArchivePaths
        // expects it, with archiveSize equal to its length. The record is stored under the same
        // primary key that the later queries use.
        bean.archiveUrl = server.base() + "files/none";
        bean.archiveSize = content.length;
        File file = ArchivePaths.getArchiveFile(bean);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        LorreNixFileBean record = new LorreNixFileBean();
        record.primaryKey = bean.getPrimaryKey();
        record.pkgName = PKG;
        record.archiveBean = bean;
        ArchiveDao.insertRecord(record);
        return bean;
    }

    /**
     * Uses the archive and returns whether the game was started.
     */
    private boolean use(EntityArchiveBean bean) {
        Activity game = FloatingButtonTest.startGame();
        // Index 0 records that the use ended and index 1 that the game was started. An array is
        // used because the anonymous listener can capture only effectively final locals.
        boolean[] outcome = new boolean[2];
        NormalArchiveHandler.getInstance().useArchiveWithPermission(game, PKG, bean, ArchiveActionType.TYPE_USE, new DefaultArchiveActionListener() {
            @Override
            public void startGame() {
                outcome[0] = outcome[1] = true;
            }

            @Override
            public void onFail() {
                // A failure also ends the wait, so a failed use returns false instead of timing
                // out.
                outcome[0] = true;
            }
        });
        // Runs the pending work so that the confirmation dialog is shown, then confirms it with
        // its right button.
        idle();
        ((MessageDialog) ShadowDialog.getLatestDialog()).contentView.rightButton.performClick();
        waitFor("the unpack to end", () -> outcome[0]);
        return outcome[1];
    }

    @Test
    public void aPlainZipIsUsedAsIs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The stream must be closed before toByteArray, because closing it writes the zip's
        // central directory.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("sdcard/Android/data/" + PKG + "/files/Saves/plain.sav"));
            out.write("plain".getBytes(StandardCharsets.UTF_8));
        }
        EntityArchiveBean bean = archiveOnDisk(zip.toByteArray());

        // The guard counts, in exits, the exits that a use triggers when it restarts the game.
        try (ExitGuard guard = ExitGuard.install()) {
            assertTrue(use(bean));
        }
        assertEquals("plain", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + PKG + "/files/Saves/plain.sav").toPath()), StandardCharsets.UTF_8));
        // A successful use raises the record's useResult from 0 to 1.
        assertEquals(1, ArchiveDao.queryByPrimaryKey(bean.getPrimaryKey()).useResult);
    }

    @Test
    public void aBrokenArchiveIsNotReportedAsUsed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Two bytes are not a zip, so unpacking must fail.
        EntityArchiveBean bean = archiveOnDisk(new byte[]{1, 2});

        try (ExitGuard guard = ExitGuard.install()) {
            assertFalse(use(bean));
            assertEquals("no restart", 0, guard.exits);
        }
        // The toast must differ from the text that a successful use ends with in
        // DownloadAndUseTest.
        assertNotEquals("存档已下载并解压完成~", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ArchiveDao.queryByPrimaryKey(bean.getPrimaryKey()).useResult);
    }

    @Test
    public void anEntryThatCannotBeWrittenFailsTheUse() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // A plain file at the Saves path means the entry's parent folder cannot be created.
        write(new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/files/Saves"));
        // Archives.pack takes pairs of entry name and content.
        EntityArchiveBean bean = archiveOnDisk(Archives.pack("sdcard/Android/data/" + PKG + "/files/Saves/slot1.sav", "x"));

        try (ExitGuard guard = ExitGuard.install()) {
            assertFalse("a file stands where the folder goes", use(bean));
            assertEquals(0, guard.exits);
        }
        assertEquals(0, ArchiveDao.queryByPrimaryKey(bean.getPrimaryKey()).useResult);
    }

    private File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Removes the downloaded archive as the "more" button does.
     */
    private void remove(EntityArchiveBean bean) {
        Activity game = FloatingButtonTest.startGame();
        File archive = ArchivePaths.getArchiveFile(bean);
        ArchiveUtils.restoreArchive(game, false, bean.getPrimaryKey(), archive.getAbsolutePath(), PKG, PKG, null);
        // The wait ends only once both the archive file and its database record are gone.
        waitFor("the removal", () -> !archive.exists() && ArchiveDao.queryByPrimaryKey(bean.getPrimaryKey()) == null);
    }

    @Test
    public void removalDeletesOnlyTheArchivesFilesInsideTheGameFolders() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File installed = write(new File(storage, "Android/data/" + PKG + "/files/Saves/slot1.sav"));
        File neighbour = write(new File(storage, "Android/data/" + PKG + "/files/Saves/slot2.sav"));
        // This file sits in the folder above external storage, which is where the entry
        // sdcard/../outside.sav points.
        File outside = write(new File(storage.getParentFile(), "outside.sav"));
        EntityArchiveBean bean = archiveOnDisk(Archives.pack("sdcard/Android/data/" + PKG + "/files/Saves/slot1.sav", "x",
                "sdcard/../outside.sav", "x"));

        remove(bean);
        assertFalse(installed.exists());
        assertTrue(neighbour.exists());
        // Only slot1, which the archive names, is deleted. slot2 is not in the archive, and the
        // ../ entry points outside the game's folders.
        assertTrue("outside the game's folders", outside.exists());
    }

    @Test
    public void removalKeepsInstalledFilesUnlessTheConfigDeletesThem() throws Exception {
        // With delType set to 1 in the config, removal leaves in place the files the archive
        // installed.
        configure("delType", 1);
        File installed = write(new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/files/Saves/slot1.sav"));
        EntityArchiveBean bean = archiveOnDisk(Archives.pack("sdcard/Android/data/" + PKG + "/files/Saves/slot1.sav", "x"));

        remove(bean);
        assertTrue(installed.exists());
    }
}
