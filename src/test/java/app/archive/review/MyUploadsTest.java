/*
 * Drives the player's upload list from the tool window. It checks that each status tab lists only
 * that player's archives, and that opening the rejected tab clears the unread badge on the page
 * and on the menu button. Archives are shared and moved into their review states before the
 * session is restored, so the first fetch already sees them. The helpers share an archive for a
 * user and read the names a list currently holds. The second test opens the same page outside the
 * tool window.
 */
package app.archive.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.ralrivia.tool.bean.archive.EntityArchiveBean;

import app.archive.list.item.ArchiveItemView;
import app.config2.ConfigManager;
import app.dialog.LogoutDialog;
import app.dialog.ToolWindowTest;
import app.dialog.UploadDialog;
import app.floating.FloatingButtonTest;
import app.login.LoginManager;
import app.ui.archive.list.ArchiveListView;
import app.ui.archive.list.UnpassCard;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.Archives;
import support.ToolTestBase;
import support.Views;

public class MyUploadsTest extends ToolTestBase {

    /**
     * Returns the id the server assigns, which the reviewer publish and reject calls below need to
     * address the archive.
     */
    private static String share(String userId, String name) throws Exception {
        JSONObject archive = server.shareArchive(userId, name, "", Archives.pack("sdcard/WorldSave/slot1.sav", name),
                "com.synozo.world", 206, "11");
        return archive.getString("id");
    }

    /**
     * Keeps the order of dataList, so the equals checks below also assert order and that no other
     * archive slipped in.
     */
    private static List<String> names(ArchiveListView list) {
        List<String> names = new ArrayList<>();
        for (EntityArchiveBean bean : list.dataList) {
            names.add(bean.archiveName);
        }
        return names;
    }

    @Test
    public void tabsListThePlayersUploadsByStatusAndTheRejectedTabClearsTheBadge() throws Exception {
        // Three archives for u5 are used: one left pending, one approved, one rejected with a
        // reason. An approved one from u6 must appear in no tab.
        share("u5", "我的待审存档");
        server.reviewerPublish(share("u5", "我的通过存档"), false);
        server.reviewerReject(share("u5", "我的被拒存档"), "rejected", "图片不清晰");
        server.reviewerPublish(share("u6", "别人的存档"), false);
        // The session is restored before the window opens, so the page's queries run as u5.
        Bundle session = new Bundle();
        session.putString("userId", "u5");
        session.putString("token", "token-u5");
        LoginManager.getInstance().restoreSession(session);

        LogoutDialog window = ToolWindowTest.openWindow(FloatingButtonTest.startGame());
        // Waiting for the flag here makes the badge checks below depend on the rejected archive,
        // not on request timing.
        waitFor("the rejected flag", () -> ConfigManager.getInstance().isUnPassArchive());
        ToolWindowTest.menuButton(window, "我上\n传的").performClick();
        idle();
        ArchiveReviewFragment page = ((UploadDialog) ShadowDialog.getLatestDialog()).contentView;
        // The lists and badge are private fields read by reflection, so renaming them breaks this
        // test.
        ArchiveListView main = ReflectionHelpers.getField(page, "listMain");
        UnpassCard fail = ReflectionHelpers.getField(page, "listFail");
        View badge = ReflectionHelpers.getField(page, "badgeView");

        // The page opens on the pending tab, so only the unreviewed archive shows.
        waitFor("pending uploads", () -> names(main).equals(Arrays.asList("我的待审存档")));
        Views.text(page, "通过").performClick();
        waitFor("approved uploads", () -> names(main).equals(Arrays.asList("我的通过存档")));
        // Visiting the approved tab must leave the badge on; only the rejected tab clears it.
        assertEquals(View.VISIBLE, badge.getVisibility());

        Views.text(page, "不通过/下架").performClick();
        waitFor("rejected uploads", () -> names(fail).equals(Arrays.asList("我的被拒存档")));
        // Looking up this text checks that the rejected row shows the reviewer's reason with its
        // label.
        Views.text(fail, "不通过原因：图片不清晰");
        waitFor("the badge to clear", () -> badge.getVisibility() == View.GONE);
        // Clearing must also reach the server, seen as a cancelTips request among those it
        // received.
        assertTrue(server.received.stream().anyMatch(r -> r.getString("method").equals("v3.toolUserOfflineTips.cancelTips")));
        assertEquals(View.GONE, ToolWindowTest.menuButton(window, "我上\n传的").badge.getVisibility());

        // Rebinding the first row with an empty reason mimics a recycled row. The reject text must
        // then hide instead of keeping the previous reason.
        RecyclerView rows = Views.all(fail, RecyclerView.class).get(0);
        ArchiveItemView row = (ArchiveItemView) rows.getLayoutManager().findViewByPosition(0);
        EntityArchiveBean noReason = fail.dataList.get(0);
        noReason.rejectReason = "";
        row.bind(noReason, false, true);
        assertEquals("a reused row shows no earlier reason", View.GONE, row.rejectText.getVisibility());
    }

    @Test
    public void closingMyUploadsOpenedOutsideTheToolWindow() {
        // Only a user id is set. The cast below fails unless showIfLoggedIn treats this as logged
        // in and shows the dialog.
        Bundle session = new Bundle();
        session.putString("userId", "u5");
        LoginManager.getInstance().restoreSession(session);
        UploadDialog.showIfLoggedIn(FloatingButtonTest.startGame());
        UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();

        // Here the page is shown straight over the game, so its action button must close the
        // dialog on its own.
        dialog.contentView.actionButton.performClick();
        assertFalse(dialog.isShowing());
    }
}
