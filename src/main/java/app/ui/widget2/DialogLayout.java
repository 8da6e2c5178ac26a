/*
 * Rounded vertical dialog body with a centred title, a subtitle line and a download progress bar
 * beneath them. The constructor sets the padding before buildTitle runs, and callers then change
 * the text through setSubtitle and push counts through updateProgress.
 */
package app.ui.widget2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.resource.StringResources;
import app.ui.widget.StatusView;
import app.util.DensityUtil;
import ui.widget.TextDirectionView;

public class DialogLayout extends StatusView {
    public TextView titleView;
    private TextView subtitleView;
    public DownloadProgressView progressView;

    public DialogLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(new RoundedDrawable(0xff854630).withRadius(DensityUtil.getInstance().dp2px(8)));
        int padding = DensityUtil.getInstance().dp2px(18);
        // Top padding is zero here; buildTitle supplies the top gap as a margin instead.
        setPaddingRelative(padding, 0, padding, DensityUtil.getInstance().dp2px(22));
        buildTitle(context);
        buildBody(context);
    }

    private void buildBody(Context context) {
        subtitleView = new TextDirectionView(context);
        subtitleView.setTextSize(14);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setPadding(0, Dimens.textPadding, 0, Dimens.textPadding);
        addView(subtitleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressView = new DownloadProgressView(context);
        progressView.applyStyle();
        addView(progressView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.progressHeight));
    }

    private void buildTitle(Context context) {
        titleView = new TextDirectionView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(StringResources.getInstance().getStrings().mTextDlgTitle);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This reads the 22 dp bottom padding set just before in the constructor, so the title
        // sits 22 dp from the top edge. If the padding were set after buildTitle, the margin would
        // be the default padding instead.
        params.topMargin = getPaddingBottom();
        addView(titleView, params);
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public DialogLayout setSubtitle(String title) {
        if (subtitleView != null) subtitleView.setText(title);
        return this;
    }

    /**
     * Arguments pass through unchanged in the same total-then-soFar order.
     */
    public void updateProgress(long total, long soFar) {
        if (progressView != null) progressView.setProgress(total, soFar);
    }
}
