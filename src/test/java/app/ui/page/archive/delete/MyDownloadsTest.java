/*
 * Tests the My Downloads page opened from the tool window's menu. Each test starts logged in as u5
 * with the game running. Each one checks records in ArchiveDao, files on external storage, and the
 * count of restarts seen by ExitGuard. The first test takes one archive through download, use and
 * removal. The other two test Delete All with the server answering and with the server stopped.
 */
package app.ui.page.archive.delete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.bean.archive.LorreNixFileBean;

import app.archive.DownloadAndUseTest;
import app.archive.db.ArchiveDao;
import app.archive.list.item.ArchiveItemView;
import app.dialog.ArchiveDetailDialog;
import app.dialog.DownloadDialog;
import app.dialog.LogoutDialog;
import app.dialog.MessageDialog;
import app.dialog.ToolWindowTest;
import app.floating.FloatingButtonTest;
import app.login.LoginManager;
import app.ui.archive.list.DownloadListCard;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import support.ExitGuard;
import support.ToolTestBase;
import support.Views;

public class MyDownloadsTest extends ToolTestBase {
    private Activity game;

    @Before
    public void loggedIn() {
        // Grants the media-image read permission before the game starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Bundle session = new Bundle();
        session.putString("userId", "u5");
        session.putString("token", "token-u5");
        LoginManager.getInstance().restoreSession(session);
        game = FloatingButtonTest.startGame();
    }

    private DeleteAllArchivesPage openMyDownloads() {
        LogoutDialog window = ToolWindowTest.openWindow(game);
        // The menu label is split across two lines, so the text match includes the newline.
        ToolWindowTest.menuButton(window, "我下\n载的").performClick();
        idle();
        // The page is the content of the newest dialog, the DownloadDialog the menu click opened.
        return ((DownloadDialog) ShadowDialog.getLatestDialog()).contentView;
    }

    /**
     * Waits for the message dialog to appear, then returns it.
     */
    private MessageDialog confirmation() {
        waitFor("a confirmation", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheDownloadsUsesOneAndRemovesItWithItsInstalledFiles() throws Exception {
        ArchiveDetailDialog detail = DownloadAndUseTest.openDetail(game, DownloadAndUseTest.shareSave().getString("id"));
        Views.text(detail.contentView, "下载").performClick();
        // In this dialog the left button confirms the download. The next line reads the record
        // that results.
        confirmation().contentView.leftButton.performClick();
        File archiveFile = ArchiveDao.queryAll().get(0).archiveFile;
        assertTrue(archiveFile.exists());

        DownloadListCard list = openMyDownloads().contentView;
        waitFor("the download", () -> list.dataList.size() == 1);
        assertEquals("满级存档", list.dataList.get(0).archiveBean.archiveName);
        RecyclerView rows = Views.all(list, RecyclerView.class).get(0);
        ArchiveItemView row = (ArchiveItemView) rows.getLayoutManager().findViewByPosition(0);
        // This is where using the shared save installs slot1.sav for the game package.
        File save = new File(Environment.getExternalStorageDirectory(), "Android/data/com.synozo.world/files/Saves/slot1.sav");
        try (ExitGuard guard = ExitGuard.install()) {
            // The row's download button applies the downloaded archive. Confirming leads to one
            // counted exit, and the save then holds level=30.
            row.actionView.downloadButton.performClick();
            confirmation().contentView.rightButton.performClick();
            waitFor("the restart after use", () -> guard.exits == 1);
            assertEquals("level=30", DownloadAndUseTest.read(save));

            // Tapping the icon removes the download. This is the second counted exit, and it takes
            // the record, the installed save and the archive file with it.
            row.actionView.icon.performClick();
            confirmation().contentView.rightButton.performClick();
            waitFor("the restart after removal", () -> guard.exits == 2);
        }
        assertTrue(ArchiveDao.queryAll().isEmpty());
        assertFalse(save.exists());
        assertFalse(archiveFile.exists());
        waitFor("the emptied list", () -> list.dataList.isEmpty());
    }

    @Test
    public void deleteAllClearsTheRecordsTheConfiguredFoldersAndRestarts() throws Exception {
        DeleteAllArchivesPage page = openMyDownloads();
        Views.text(page, "全部删除").performClick();
        // With no records, Delete All only shows this toast and opens no confirmation.
        assertEquals("本地没有下载记录，快去下载体验吧~", ShadowToast.getTextOfLatestToast());

        // A bare record with only a key and a package is enough. ArchiveDao supplies its
        // archiveFile path.
        LorreNixFileBean record = new LorreNixFileBean();
        record.primaryKey = "k1";
        record.pkgName = app.getPackageName();
        ArchiveDao.insertRecord(record);
        File archiveFile = ArchiveDao.queryAll().get(0).archiveFile;
        File save = new File(Environment.getExternalStorageDirectory(), "Android/data/com.synozo.world/files/Saves/slot1.sav");
        // A file in Mods survives Delete All while Saves is cleared, as the "not in the config"
        // assertion shows.
        File mod = new File(Environment.getExternalStorageDirectory(), "Android/data/com.synozo.world/files/Mods/big.mod");
        for (File file : new File[]{save, mod, archiveFile}) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        try (ExitGuard guard = ExitGuard.install()) {
            Views.text(page, "全部删除").performClick();
            confirmation().contentView.rightButton.performClick();
            waitFor("the restart", () -> guard.exits == 1);
        }
        assertTrue(ArchiveDao.queryAll().isEmpty());
        assertFalse(save.exists());
        assertFalse(archiveFile.exists());
        assertTrue("not in the config", mod.exists());
    }

    @Test
    public void deleteAllKeepsTheArchiveFilesWhenTheGamesConfigCannotBeHad() throws Exception {
        DeleteAllArchivesPage page = openMyDownloads();
        LorreNixFileBean record = new LorreNixFileBean();
        record.primaryKey = "k1";
        record.pkgName = app.getPackageName();
        ArchiveDao.insertRecord(record);
        File archiveFile = ArchiveDao.queryAll().get(0).archiveFile;
        archiveFile.getParentFile().mkdirs();
        archiveFile.createNewFile();
        // Stopping the server means the game's config can't be fetched. Delete All then makes no
        // restart and keeps the archive file.
        server.stop();

        try (ExitGuard guard = ExitGuard.install()) {
            Views.text(page, "全部删除").performClick();
            confirmation().contentView.rightButton.performClick();
            settle();
            assertEquals(0, guard.exits);
        }
        assertTrue(archiveFile.exists());
    }
}
