/*
 * Covers the drag button laid over the game. startGame waits for the tool's config and categories
 * and then creates the game activity; most other test classes start from it. The tests check that
 * a drag moves the button and saves its position without opening anything, and that a tap opens
 * the tool window and hides the button. They also check that a destroyed second game activity
 * leaves one window registered, and that tool pages or a switched-off config show no button.
 */
package app.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralrivia.tool.app.BaseActivity;
import com.synozo.world.GameActivity;

import app.config2.ConfigManager;
import app.dialog.LogoutDialog;
import app.menu.widget.DragButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import support.ToolTestBase;
import support.Views;

public class FloatingButtonTest extends ToolTestBase {

    /**
     * Down time and event time are both now. The event is recycled after dispatch, because obtain
     * takes it from a shared pool.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Starts the game's activity once the tool's config has arrived.
     */
    public static Activity startGame() {
        // The categories come in a request of their own after the config; the tool's lists show them.
        waitFor("config and categories", () -> ConfigManager.getInstance().getConfig().sdkSwitch
                && !ConfigManager.getInstance().getCategoryConfig().isEmpty());
        // The activity is built only once sdkSwitch is on; the last test shows that no button
        // appears while it is off.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        return game;
    }

    @Test
    public void buttonShowsOnGameMovesWhenDraggedAndOpensToolWindow() {
        startGame();
        DragButton button = Views.floatingButton();
        assertNotNull(button);

        // Moving by 100 by 150 pixels makes this a drag, so the up event must not count as a tap.
        touch(button, MotionEvent.ACTION_DOWN, 10, 400);
        touch(button, MotionEvent.ACTION_MOVE, 110, 550);
        touch(button, MotionEvent.ACTION_UP, 110, 550);
        idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        // The layout position must equal the manager's stored position, and x must also be saved
        // as FLOAT_X in the default preferences.
        assertEquals(FloatManager.getInstance().getWindowX(), params.x);
        assertEquals(FloatManager.getInstance().getWindowY(), params.y);
        assertTrue(params.x > 0);
        assertEquals(params.x, app.getSharedPreferences(app.getPackageName() + "_preferences", 0).getInt("FLOAT_X", -1));
        assertTrue("a drag is no tap", ShadowDialog.getLatestDialog() == null);

        // Down and up at the same point make a tap, which opens the window.
        touch(button, MotionEvent.ACTION_DOWN, 120, 560);
        touch(button, MotionEvent.ACTION_UP, 120, 560);
        waitFor("window", () -> ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the button to hide while the window is open", () -> Views.floatingButton() == null);
    }

    @Test
    public void aClosedGameActivityLeavesNoWindowBehind() {
        startGame();
        ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        // Destroying the second activity must drop its entry, leaving only the first game's
        // window.
        second.pause().stop().destroy();
        Map<String, ?> windows = ReflectionHelpers.getField(FloatingManager.getInstance(), "floatingWindows");
        assertEquals(1, windows.size());
    }

    @Test
    public void noButtonOnToolPagesOrWhenSwitchedOff() {
        waitFor("config", () -> ConfigManager.getInstance().getConfig().sdkSwitch);
        // BaseActivity hosts the tool's own pages, which never get the button.
        Robolectric.buildActivity(BaseActivity.class).setup();
        idle();
        assertEquals(null, Views.floatingButton());

        // Turning sdkSwitch off after the config has arrived keeps the button off a new game
        // activity.
        ConfigManager.getInstance().getConfig().sdkSwitch = false;
        Robolectric.buildActivity(GameActivity.class).setup();
        idle();
        assertEquals(null, Views.floatingButton());
    }
}
