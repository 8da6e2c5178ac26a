/*
 * Opens the tutorial from the tool window's menu and follows the help page through its steps. It
 * loads the configured help URL, and a load error shows a retry view that reloads and then hides.
 * The back icon steps back through the web history first and closes the dialog only when there is
 * none.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import app.floating.FloatingButtonTest;
import app.resource.StringResources;
import app.ui.widget2.WebHelpPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import support.ToolTestBase;
import support.Views;

public class TutorialTest extends ToolTestBase {

    @Test
    public void loadsTheHelpPageRetriesAfterAFailureAndItsIconGoesBackThenCloses() {
        LogoutDialog window = ToolWindowTest.openWindow(FloatingButtonTest.startGame());
        ToolWindowTest.menuButton(window, "使用\n教程").performClick();
        idle();
        WebPageDialog dialog = (WebPageDialog) ShadowDialog.getLatestDialog();
        WebHelpPage page = dialog.contentView;
        ShadowWebView web = shadowOf(page.webView);
        assertEquals("使用教程", page.helpText.getText().toString());
        assertEquals(server.base() + "files/help.html", web.getLastLoadedUrl());

        // Code -2 is WebViewClient's host lookup error; after it the page must show the
        // load-failed text.
        page.webView.getWebViewClient().onReceivedError(page.webView, -2, "offline", web.getLastLoadedUrl());
        View retry = Views.text(page, StringResources.getInstance().getStrings().mTextLoadingDataFail);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals(1, web.getReloadInvocations());
        // Retry hides with INVISIBLE rather than GONE once the reload starts.
        assertEquals(View.INVISIBLE, retry.getVisibility());

        // The loading view acts as the back icon, and canGoBack decides between going back and
        // closing.
        web.setCanGoBack(true);
        page.loadingView.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(dialog.isShowing());
        web.setCanGoBack(false);
        page.loadingView.performClick();
        assertFalse(dialog.isShowing());
    }
}
