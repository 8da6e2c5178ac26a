/*
 * Tests login through the market app. Without the app installed, the login button offers to
 * install it from the configured URL. With it, logIn opens the login page, has the market
 * authorize a user and token, and expects the page to finish. After login, requests carry the
 * player's token. Logout, once confirmed, clears the user and resets the button text.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrivia.tool.app.BaseActivity;

import app.config2.ConfigManager;
import app.dialog.LogoutDialog;
import app.dialog.MessageDialog;
import app.dialog.ToolWindowTest;
import app.floating.FloatingButtonTest;

import host.Market;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.ToolTestBase;

public class LoginTest extends ToolTestBase {

    /**
     * Logs in through the window's login button and the market app's authorization.
     */
    public static void logIn(Activity game, LogoutDialog window, String userId) {
        // While logged out, the toolbar is the login button, and its click starts the login page
        // for a result.
        window.contentView.toolbar.performClick();
        ShadowActivity.IntentForResult loginPage = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(BaseActivity.class.getName(), loginPage.intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(BaseActivity.class, loginPage.intent).setup().get();
        // The token is "token-" plus the user id, and the request check in the login test looks
        // for exactly that.
        Market.authorize(login, userId, "token-" + userId);
        idle();
        // A finishing login page shows that the authorization was accepted.
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutTheMarketAppLoginOffersToInstallIt() {
        Activity game = FloatingButtonTest.startGame();
        LogoutDialog window = ToolWindowTest.openWindow(game);

        window.contentView.toolbar.performClick();
        idle();
        MessageDialog offer = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.contentView.descView.getText().toString().contains("请先安装应用市场"));
        offer.contentView.rightButton.performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install offer must open goCcplayUrl from the config with ACTION_VIEW, and no login
        // happens.
        assertEquals(ConfigManager.getInstance().getConfig().goCcplayUrl, store.getDataString());
        assertFalse(LoginManager.getInstance().hasUserId());
    }

    @Test
    public void loginThroughTheMarketAppThenLogout() {
        Market.install(app);
        Activity game = FloatingButtonTest.startGame();
        LogoutDialog window = ToolWindowTest.openWindow(game);

        logIn(game, window, "u7");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("u7", LoginManager.getInstance().getUserId());
        assertTrue(LoginManager.getInstance().isLoginCompleted());
        assertEquals("退出登录", window.contentView.toolbar.getText().toString());

        // updateUnPassStatus sends a request whose user field must carry the new token.
        ConfigManager.getInstance().updateUnPassStatus();
        waitFor("a request as the player", () -> server.received.stream().anyMatch(r ->
                r.getString("user") != null && r.getString("user").contains("token-u7")));

        window.contentView.toolbar.performClick();
        idle();
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出账号", confirm.contentView.rightButton.getText().toString());
        // Logout takes effect as soon as it is confirmed, with no idle needed before the checks.
        confirm.contentView.rightButton.performClick();
        assertFalse(LoginManager.getInstance().hasUserId());
        assertFalse(LoginManager.getInstance().isLoginCompleted());
        assertEquals("登录", window.contentView.toolbar.getText().toString());
    }
}
