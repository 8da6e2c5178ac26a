/*
 * Dialog that loads a URL into a WebHelpPage under a title line. The title and url are stored by
 * chainable setters and applied in onBindContent, so they must be set before binding. The close
 * control dismisses the dialog. A click on the page's loadingView acts as back, stepping back
 * through web history and dismissing only when there is none.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import app.ui.dialog.BaseDialog;
import app.ui.widget2.WebHelpPage;

public class WebPageDialog extends BaseDialog<WebHelpPage> {
    private String title;
    private String url;

    public WebPageDialog(Context context) {
        super(context);
    }

    @Override
    public WebHelpPage createContent() {
        return WebHelpPage.create(context);
    }

    @Override
    public void onBindContent(WebHelpPage content) {
        content.setCloseClickListener(view -> onCloseClick(view));
        content.helpText.setText(title);
        content.loadPage(this.url);
        content.loadingView.setOnClickListener(view -> onBackClick(content, view));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onBackClick(WebHelpPage content, View view) {
        WebView webView = content.webView;
        // A null webView is treated the same as having no history, so the dialog is dismissed.
        if (webView == null || !webView.canGoBack()) {
            dismiss();
        } else {
            content.webView.goBack();
        }
    }

    public WebPageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public WebPageDialog setUrl(String url) {
        this.url = url;
        return this;
    }

}
