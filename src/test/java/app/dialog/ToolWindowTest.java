/*
 * Tests the floating tool window: its title, login button and ordered menu, and menu buttons
 * hidden by config switches. It also covers the watermark on a very flat view, the trial timer
 * ending in a message dialog, and the restart flow. The static helpers open the window on a
 * started game and find menu buttons by label. Other test classes reach the upload and tutorial
 * pages through them, so a label change must be made here too.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvitia.RestoreActivity;

import app.config2.ConfigManager;
import app.floating.FloatingButtonTest;
import app.menu.widget.item.MenuButton;
import app.search.header.SearchHeader;
import app.ui.card.WatermarkLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import support.ExitGuard;
import support.ToolTestBase;
import support.Views;

public class ToolWindowTest extends ToolTestBase {

    static List<MenuButton> menuButtons(View root) {
        return Views.all(root, MenuButton.class);
    }

    /**
     * Labels are compared exactly, including the line break that splits them. An unknown label
     * fails the test instead of returning null.
     */
    public static MenuButton menuButton(LogoutDialog window, String label) {
        for (MenuButton button : menuButtons(window.getWindow().getDecorView())) {
            if (button.label.getText().toString().equals(label)) {
                return button;
            }
        }
        throw new AssertionError("no menu button " + label);
    }

    public static LogoutDialog openWindow(Activity game) {
        // idle lets the dialog appear before it is read back as the latest dialog.
        LogoutDialog.showLogoutDialog(game);
        idle();
        return (LogoutDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void windowShowsTitleLoginAndTheEnabledMenu() {
        LogoutDialog window = openWindow(FloatingButtonTest.startGame());

        SearchHeader header = window.contentView;
        assertEquals("存档工具", header.titleView.getText().toString());
        assertEquals("登录", header.toolbar.getText().toString());
        List<String> labels = new ArrayList<>();
        for (MenuButton button : menuButtons(window.getWindow().getDecorView())) {
            labels.add(button.label.getText().toString());
        }
        // This is the menu's display order, with each label split over two lines except the last.
        assertEquals(List.of("重启\n游戏", "使用\n教程", "我上\n传的", "我下\n载的", "上传"), labels);

        window.dismiss();
        idle();
        // The floating button is hidden while the window is open and must return when it closes.
        assertNotNull("closing brings the floating button back", Views.floatingButton());
    }

    @Test
    public void menuHidesWhatTheConfigSwitchesOff() {
        // Together these three switches leave only one of the five menu buttons.
        configure("restartSwitch", 1);
        configure("helpCenterStatus", false);
        configure("hasUploadAbilityArchive", 0);
        LogoutDialog window = openWindow(FloatingButtonTest.startGame());

        assertEquals(1, menuButtons(window.getWindow().getDecorView()).size());
    }

    @Test
    public void theWatermarkLaysOutOnAFlatView() {
        WatermarkLayout flat = new WatermarkLayout(FloatingButtonTest.startGame());
        // A 400 by 2 layout is extremely flat, yet at least one watermark rect must still be
        // placed.
        flat.layout(0, 0, 400, 2);
        assertFalse(ReflectionHelpers.<List<?>>getField(flat, "rects").isEmpty());
    }

    @Test
    public void trialTimerEndsInTheTrialEndDialog() {
        // These keys turn on the trial limit with a short duration, so it runs out within waitFor.
        configure("trialLimitFlag", 2);
        configure("trialDurationLimit", 2);
        LogoutDialog window = openWindow(FloatingButtonTest.startGame());
        assertTrue(window.isShowing());

        waitFor("trial end", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog end = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(end.contentView.descView.getText().toString().contains("体验已结束"));
        assertFalse("the tool window closes", window.isShowing());
        // The elapsed trial time is stored under EXPER_TIME in the default preferences and must be
        // at least 1.
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getLong("EXPER_TIME", 0) >= 1);
    }

    @Test
    public void restartAsksThenRelaunchesTheGame() {
        Activity game = FloatingButtonTest.startGame();
        LogoutDialog window = openWindow(game);

        menuButton(window, "重启\n游戏").performClick();
        idle();
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认并重启", confirm.contentView.rightButton.getText().toString());

        // The guard counts exit calls; confirming the restart must exit exactly once.
        try (ExitGuard guard = ExitGuard.install()) {
            confirm.contentView.rightButton.performClick();
            idle();
            assertEquals(1, guard.exits);
        }
        // The relaunch goes through RestoreActivity rather than the game activity itself.
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), relaunch.getComponent().getClassName());
    }
}
