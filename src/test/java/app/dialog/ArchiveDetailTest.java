/*
 * Checks the archive detail dialog. A published archive shows its name, author, category,
 * description and a warning. Its pictures open a full-screen viewer that saves to the public
 * Pictures folder and can be given a new photo list. A rejected archive of another player only
 * shows a toast. loadAndShow fetches by id, so each test first shares the archive and sets its
 * review state on the server.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.ralrivia.tool.app.BaseActivity;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.floating.FloatingButtonTest;
import app.ui.photo.PhotoListView;
import photo.picker.widget.PhotoPreviewLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import support.Archives;
import support.ToolTestBase;
import support.Views;

public class ArchiveDetailTest extends ToolTestBase {

    @Test
    public void detailShowsTheArchiveAndItsPicturesOpenTheViewerWhichSaves() throws Exception {
        // The same bytes serve as both pictures, so the saved file can be compared byte for byte
        // whichever picture it came from.
        byte[] picture = Files.readAllBytes(new File("stubs/server/example.png").toPath());
        JSONObject archive = server.shareArchive("u1", "通关存档", "打完最终关", Archives.pack("sdcard/WorldSave/a", "a"),
                "com.synozo.world", 206, "11", picture, picture.clone());
        // Publishing makes the archive visible to the detail request; the second test rejects it
        // instead.
        server.reviewerPublish(archive.getString("id"), false);
        Activity game = FloatingButtonTest.startGame();

        ArchiveDetailDialog.loadAndShow(game, archive.getString("id"));
        waitFor("detail", () -> ShadowDialog.getLatestDialog() instanceof ArchiveDetailDialog);
        ArchiveDetailDialog detail = (ArchiveDetailDialog) ShadowDialog.getLatestDialog();
        Views.text(detail.contentView, "通关存档");
        Views.text(detail.contentView, "作者：玩家u1");
        Views.text(detail.contentView, "分类：通关");
        Views.text(detail.contentView, "打完最终关");
        Views.text(detail.contentView, "使用前请先保存好本地存档");

        RecyclerView pictures = Views.all(Views.all(detail.contentView, PhotoListView.class).get(0), RecyclerView.class).get(0);
        idle();
        // Tapping the second picture must open the viewer at that position, which the 2/2 counter
        // confirms.
        pictures.getLayoutManager().findViewByPosition(1).performClick();
        Intent viewer = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), viewer.getComponent().getClassName());
        // The started intent is replayed as a real activity, so the viewer's own views can be
        // queried.
        Activity page = Robolectric.buildActivity(BaseActivity.class, viewer).setup().get();
        idle();
        Views.text(page.getWindow().getDecorView(), "2/2");

        // Saving to shared storage needs the media-images permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getPackageName());
        // The save tap is repeated inside the wait, because it only writes once the picture has
        // been cached. The folder must then hold exactly one file.
        waitFor("the picture cached", () -> {
            Views.text(page.getWindow().getDecorView(), "保存到本地").performClick();
            return saved.list() != null && saved.list().length == 1;
        });
        assertArrayEquals(picture, Files.readAllBytes(saved.listFiles()[0].toPath()));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存成功"));

        PhotoPreviewLayout viewerLayout = Views.all(page.getWindow().getDecorView(), PhotoPreviewLayout.class).get(0);
        PhotoBean third = new PhotoBean();
        third.filePath = server.base() + "files/example.png";
        // After this call the counter reads 3/3. The pager must hold only two child pages, so no
        // pages from the earlier list stay attached.
        viewerLayout.showPhotos(List.of(third), 2);
        idle();
        Views.text(page.getWindow().getDecorView(), "3/3");
        assertEquals("the old pages are gone", 2, Views.all(viewerLayout, ViewPager.class).get(0).getChildCount());
    }

    @Test
    public void anotherPlayersForbiddenArchiveOnlyToasts() throws Exception {
        JSONObject archive = server.shareArchive("u2", "违规存档", "", Archives.pack("sdcard/WorldSave/b", "b"),
                "com.synozo.world", 206, "11");
        // An unpublished archive with a reason, shared by u2, must not open the detail dialog;
        // only the not-found toast appears.
        server.reviewerReject(archive.getString("id"), "unpublished", "侵权");
        Activity game = FloatingButtonTest.startGame();

        ArchiveDetailDialog.loadAndShow(game, archive.getString("id"));
        waitFor("toast", () -> "该存档不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ArchiveDetailDialog);
    }
}
