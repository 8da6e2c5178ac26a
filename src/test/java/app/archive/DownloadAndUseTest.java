/*
 * Drives a shared archive's whole path through the UI on a Robolectric device. The test server
 * publishes a packed archive, the detail dialog downloads it, the tool records and reports the
 * download, and confirming the prompt unpacks it into the game's folders and restarts the game.
 * Further cases cover a file missing on the server, a resumed download answered with the whole
 * file, and the trial limit refusing a download.
 */
package app.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.fastjson.JSONObject;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;
import com.ralrivia.tool.bean.archive.LorreNixFileBean;
import com.syvitia.RestoreActivity;

import app.archive.db.ArchiveDao;
import app.archive.download.LorreNixTask;
import app.dialog.ArchiveDetailDialog;
import app.dialog.MessageDialog;
import app.dialog.ProgressDialog;
import app.floating.FloatingButtonTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import support.Archives;
import support.ExitGuard;
import support.ToolTestBase;
import support.Views;

public class DownloadAndUseTest extends ToolTestBase {

    public static JSONObject shareSave() throws Exception {
        // The entries are name and content pairs: the game's prefs, a save under its files folder,
        // a save in the abandoned WorldSave folder, and a file named like the game's default
        // preferences, whose content must not be installed.
        JSONObject archive = server.shareArchive("u1", "满级存档", "", Archives.pack(
                "data/data/com.synozo.world/shared_prefs/game_save.xml", "<map><int name=\"level\" value=\"30\" /></map>",
                "sdcard/Android/data/com.synozo.world/files/Saves/slot1.sav", "level=30",
                "sdcard/WorldSave/old.sav", "moved",
                "data/data/com.synozo.world/shared_prefs/com.synozo.world_preferences.xml", "not the tool's own"),
                "com.synozo.world", 206, "11");
        server.reviewerPublish(archive.getString("id"), true);
        return archive;
    }

    public static ArchiveDetailDialog openDetail(Activity game, String id) {
        ArchiveDetailDialog.loadAndShow(game, id);
        // The dialog appears only after loading, so the latest dialog is polled until it is the
        // detail dialog.
        waitFor("detail", () -> ShadowDialog.getLatestDialog() instanceof ArchiveDetailDialog);
        return (ArchiveDetailDialog) ShadowDialog.getLatestDialog();
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downloadRecordsReportsThenUseUnpacksIntoTheGameAndRestarts() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        JSONObject archive = shareSave();
        Activity game = FloatingButtonTest.startGame();
        ArchiveDetailDialog detail = openDetail(game, archive.getString("id"));

        try (ExitGuard guard = ExitGuard.install()) {
            Views.text(detail.contentView, "下载").performClick();
            waitFor("restart confirmation", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
            // By the time the prompt appears, a progress dialog has been shown and one record
            // exists with useResult 0. The server has also received the download report.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
            List<LorreNixFileBean> records = ArchiveDao.queryAll();
            assertEquals(1, records.size());
            assertEquals(0, records.get(0).useResult);
            assertTrue(server.received.stream().anyMatch(r -> r.getString("method").equals("v4.archiveShare.downloadShare")));

            MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
            // Confirming the prompt unpacks the archive and restarts the game, which the guard
            // counts once.
            confirm.contentView.rightButton.performClick();
            waitFor("restart", () -> guard.exits == 1);
        }
        assertEquals("存档已下载并解压完成~", ShadowToast.getTextOfLatestToast());
        File data = app.getDataDir();
        File storage = Environment.getExternalStorageDirectory();
        // The data entry landed in the app's data folder, and the sdcard save landed in external
        // storage.
        assertTrue(read(new File(data, "shared_prefs/game_save.xml")).contains("30"));
        assertEquals("level=30", read(new File(storage, "Android/data/com.synozo.world/files/Saves/slot1.sav")));
        assertEquals("an abandoned folder moves to the first include", "moved",
                read(new File(storage, "Android/data/com.synozo.world/files/Saves/old.sav")));
        // The preferences file exists but must not hold the archive's text, so that entry was not
        // installed.
        assertFalse(read(new File(data, "shared_prefs/com.synozo.world_preferences.xml")).contains("not the tool's own"));
        assertEquals(1, ArchiveDao.queryAll().get(0).useResult);
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void aMissingArchiveFileFailsTheDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        JSONObject archive = shareSave();
        // Points the stored archive at a file path the server does not serve.
        server.archives().get(0).put("staticArchiveFile", server.base() + "files/media/frmres/missing");
        Activity game = FloatingButtonTest.startGame();
        ArchiveDetailDialog detail = openDetail(game, archive.getString("id"));

        Views.text(detail.contentView, "下载").performClick();
        // Waits until a progress dialog has appeared and none is still showing, which means the
        // download has ended.
        waitFor("the download to end", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog)
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        idle();
        // A failed download leaves no record and shows no prompt.
        assertTrue(ArchiveDao.queryAll().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
    }

    @Test
    public void aResumedDownloadFromAServerThatSendsTheWholeFileStartsOver() throws Exception {
        JSONObject shared = shareSave();
        EntityArchiveBean bean = new EntityArchiveBean();
        bean.id = shared.getString("id");
        bean.archiveUrl = shared.getString("staticArchiveFile");
        // Seven is the length of "/files/", so the substring is the server's key for the file,
        // which is used to fetch its bytes.
        byte[] whole = server.file(bean.archiveUrl.substring(bean.archiveUrl.indexOf("/files/") + 7));
        bean.archiveSize = whole.length;
        File partial = bean.getSaveFile();
        partial.getParentFile().mkdirs();
        // Leaves the first 10 bytes on disk, as a download cut short would.
        Files.write(partial.toPath(), Arrays.copyOf(whole, 10));

        new LorreNixTask().setArchive(bean).download();
        // The result must equal the file itself, not the 10 bytes with the whole file appended
        // after them.
        assertArrayEquals(whole, Files.readAllBytes(partial.toPath()));
    }

    @Test
    public void downloadsPastTheTrialLimitAreRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        configure("trialTimesLimit", 1);
        JSONObject archive = shareSave();
        Activity game = FloatingButtonTest.startGame();
        LorreNixFileBean earlier = new LorreNixFileBean();
        earlier.primaryKey = "earlier";
        // With the limit at 1, this earlier record puts the next download past the limit, even
        // though it belongs to the tool's own package.
        earlier.pkgName = app.getPackageName();
        ArchiveDao.insertRecord(earlier);

        ArchiveDetailDialog detail = openDetail(game, archive.getString("id"));
        Views.text(detail.contentView, "下载").performClick();
        idle();

        MessageDialog end = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(end.contentView.descView.getText().toString().contains("体验已结束"));
        waitFor("nothing more", () -> true);
        assertEquals(1, ArchiveDao.queryAll().size());
        // The record count is unchanged and the game config was never queried, so the refusal
        // comes before that request.
        assertFalse(server.received.stream().anyMatch(r -> r.getString("method").equals("v3.tool.PackageConfig.queryByPackageName4commonTool")));
    }
}
