/*
 * Drives the photo picker reached from the archive upload form. The public static helpers let
 * other tests reuse the same steps: log in and open the form, fill the gallery, open the picker,
 * and tap a photo. The test fills a nine-photo gallery and sets a 1000 size limit. It then checks
 * that the oversized photo is refused, that only six picks are kept, and that confirming sends the
 * six picks back to the form.
 */
package app.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrivia.tool.app.BaseActivity;

import app.archive.review.ArchiveUploadPage;
import app.dialog.ExitDialog;
import app.floating.FloatingButtonTest;
import app.login.LoginManager;
import app.ui.widget.PhotoGridView;

import host.Gallery;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import photo.picker.widget.PhotoGridItemView;
import support.ToolTestBase;
import support.Views;

public class PhotoPickerTest extends ToolTestBase {

    /**
     * Opens the upload form as a logged-in player.
     */
    public static ArchiveUploadPage openUploadForm(Activity game) {
        // Restoring a session with a user id and token lets ensureLoginAndShow open the form
        // without a login step.
        Bundle session = new Bundle();
        session.putString("userId", "u5");
        session.putString("token", "token-u5");
        LoginManager.getInstance().restoreSession(session);
        ExitDialog.ensureLoginAndShow(game);
        idle();
        return ((ExitDialog) ShadowDialog.getLatestDialog()).contentView;
    }

    /**
     * Eight small photos in the gallery, taken in order, and one past the size limit, the newest.
     */
    public static void fillGallery() throws Exception {
        byte[] png = Files.readAllBytes(new File("stubs/server/example.png").toPath());
        for (int i = 0; i < 9; i++) {
            File photo = new File(Gallery.folder(), "IMG_" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(png);
                // Only the last photo, IMG_8, gets 3000 extra zero bytes. The other eight are
                // exact copies of the example image.
                out.write(new byte[i == 8 ? 3000 : 0]);
            }
            // The modification times rise one second per photo, so IMG_8 is the newest.
            photo.setLastModified(1_700_000_000_000L + i * 1000L);
        }
    }

    /**
     * Opens the form's picker and returns its page.
     */
    public static Activity openPicker(Activity game, ArchiveUploadPage form) {
        Views.openClickWindow();
        Views.text(form, "选择图片").performClick();
        // The click only records an intent for BaseActivity. The page is built by hand from that
        // same intent so it gets the picker's extras.
        Intent picker = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), picker.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(BaseActivity.class, picker).setup().get();
        idle();
        return page;
    }

    public static void tapPhoto(Activity page, int position) {
        RecyclerView grid = Views.all(page.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Scrolling first makes the row laid out. Otherwise findViewByPosition would return null
        // for a row off screen.
        grid.scrollToPosition(position);
        idle();
        View item = grid.getLayoutManager().findViewByPosition(position);
        Views.all(item, android.widget.ImageView.class).get(0).performClick();
        idle();
    }

    @Test
    public void pickerListsTheGalleryEnforcesLimitsAndReturnsThePicksToTheForm() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        fillGallery();
        configure("picLimitSize", 1000);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity game = FloatingButtonTest.startGame();
        ArchiveUploadPage form = openUploadForm(game);

        Activity page = openPicker(game, form);
        RecyclerView grid = Views.all(page.getWindow().getDecorView(), RecyclerView.class).get(0);
        assertEquals(9, grid.getAdapter().getItemCount());
        // Each grid row holds exactly one PhotoGridItemView.
        assertTrue(Views.all(grid.getLayoutManager().findViewByPosition(0), PhotoGridItemView.class).size() == 1);

        // Position 0 is the oversized IMG_8, so this tap is refused with the size toast.
        tapPhoto(page, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片大小不超过"));
        // These are seven taps on acceptable photos. The last one is refused because six are
        // already picked.
        for (int position = 1; position <= 7; position++) {
            tapPhoto(page, position);
        }
        assertEquals("所选的图片不能超过6张~", ShadowToast.getTextOfLatestToast());

        // Confirming finishes the picker and shows the six picks in the form's grid.
        Views.text(page.getWindow().getDecorView(), "确定").performClick();
        idle();
        assertTrue(page.isFinishing());
        PhotoGridView picked = Views.all(form, PhotoGridView.class).get(0);
        assertEquals(View.VISIBLE, picked.getVisibility());
        assertEquals(6, picked.getAdapter().getCount());
    }
}
