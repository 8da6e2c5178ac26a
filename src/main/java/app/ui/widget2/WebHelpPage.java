/*
 * Help page that shows a bold heading above a WebView and keeps a loading indicator around page
 * loads. addContent builds the heading frame first and then the web frame. loadPage shows the
 * loading state before loading a URL, and the WebViewClient hides it when the page finishes or
 * switches to the failure state on an error. A click on the loading view shows loading again and
 * reloads. The remaining callbacks log through Logger or defer to the defaults, and onDestroy
 * tears the WebView down.
 */
package app.ui.widget2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import app.presenter.archive.ArchivePresenter;
import app.resource.Dimens;
import app.resource.StringResources;
import app.ui.catalog.BasePage;
import app.ui.icon.ActionIcon;
import app.ui.icon.IconItemView;
import app.ui.widget.FrameContainer;
import app.util.DensityUtil;
import app.util.Logger;
import ui.widget.TextDirectionView;

public class WebHelpPage extends BasePage<ArchivePresenter> {
    private static final String LOG_TAG = WebHelpPage.class.getSimpleName();
    public ActionIcon loadingView;
    public WebView webView;
    public WebSettings webSettings;
    public TextView helpText;

    /**
     * Private, so instances come only from create.
     */
    private WebHelpPage(Context context) {
        super(context);
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    private void initHelpText(Context context) {
        FrameLayout layout = new FrameContainer(context);
        int padding = DensityUtil.getInstance().dp2px(20f);
        contentContainer.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        loadingView = IconItemView.create(context, layout, padding);
        helpText = new TextDirectionView(context);
        helpText.setGravity(Gravity.CENTER);
        helpText.setTextColor(Color.WHITE);
        helpText.setTypeface(null, Typeface.BOLD);
        helpText.setPadding(0, 0, 0, Dimens.normalPadding);
        helpText.setText(StringResources.getInstance().getStrings().helpCenter);
        layout.addView(helpText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void initWebView(Context context, ViewGroup parent) {
        webView = new WebView(context);
        // The web view fills the padded frame. addLoadingImage and addStatusText get the same
        // frame afterwards, and a FrameLayout draws later children above earlier ones.
        parent.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setLayerType(1, null);
        webSettings = webView.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // These two setters exist from API 16, so older devices skip them.
        if (Build.VERSION.SDK_INT >= 16) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                Logger.e(getLogTag(), "onLoadResource---url:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears the loading state set by loadPage or onRetryClick once a page ends.
                hideLoading();
                Logger.e(getLogTag(), "onPageFinished:" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.e(getLogTag(), "onPageStarted:" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The failure text is what the retry listener sits on.
                WebHelpPage.this.showLoadFailed();
                Logger.e(getLogTag(), "onReceivedError---errorCode:" + errorCode + ", description:" + description + ", failingUrl:" + failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returns the default decision, so the WebView follows the navigation itself.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Logger.e(getLogTag(), "consoleMessage:" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Logger.e(getLogTag(), "message:" + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                Logger.e(getLogTag(), "onShowCustomView");
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Logger.e(getLogTag(), "message:" + message);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
    }

    private void onRetryClick(View view) {
        // Shows loading first, so that onPageFinished or onReceivedError has a state to replace.
        showLoading();
        webView.reload();
    }

    public static WebHelpPage create(Context context) {
        return new WebHelpPage(context);
    }

    private void initContentView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        layout.setPadding(0, DensityUtil.getInstance().dp2px(5), 0, 0);
        contentContainer.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initWebView(context, layout);
        addLoadingImage(context, layout);
        addStatusText(context, layout);
        // The retry listener is attached only after the loading and status views have been added.
        setLoadingViewClickListener(v -> onRetryClick(v));
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void evaluateScript(String script, ValueCallback callback) {
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                webView.evaluateJavascript(script, callback);
            } else {
                webView.loadUrl(script);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadPage(String url) {
        // Loading is shown before loadUrl so the indicator is up before any WebViewClient callback
        // can clear it.
        showLoading();
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is only created in addContent, so the check covers a page destroyed before its
        // content was built.
        if (webView != null) {
            webView.loadUrl("");
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void addContent(Context context, LinearLayout parent) {
        autoLoad = false;
        // Runs first so the heading frame sits above the web frame in contentContainer.
        initHelpText(context);
        initContentView(context);
    }

    @Override
    public ArchivePresenter createPresenter() {
        return null;
    }
}
