/*
 * A LinearLayout base that follows the locale for layout and text direction and can place a status
 * overlay, a spinner and a text label, into a FrameLayout the caller supplies. Both parts are
 * optional. showLoading, showEmpty and showLoadFailed switch between the spinner, a no-data label
 * and a failure label, and most methods skip any part that was never added.
 */
package app.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.Destroyable;
import app.resource.DrawableCache;
import app.resource.StringResources;
import app.ui.base.LoadingDrawable;
import app.util.DensityUtil;
import ui.widget.TextDirectionView;

public class StatusView extends LinearLayout implements Destroyable {

    /**
     * Null until addStatusText runs.
     */
    private TextView statusText;
    private ImageView progressImage;
    /**
     * Set in the same call as progressImage, so hideLoading and showLoading check only
     * progressImage before using it.
     */
    private LoadingDrawable loadingDrawable;

    @SuppressLint("NewApi")
    public StatusView(Context context) {
        super(context);
        setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        setTextDirection(View.TEXT_DIRECTION_LOCALE);
    }

    @SuppressLint("NewApi")
    public void addStatusText(Context context, FrameLayout parent) {
        statusText = new TextDirectionView(context);
        statusText.setTextSize(11f);
        statusText.setTextColor(Color.WHITE);
        statusText.setGravity(Gravity.CENTER);
        // 7 dp separates the text from the icon that showLoadFailed and showEmpty place above it.
        statusText.setCompoundDrawablePadding(DensityUtil.getInstance().dp(7));
        statusText.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        parent.addView(statusText, textParams);
    }

    public void addLoadingImage(Context context, FrameLayout parent) {
        int size = DensityUtil.getInstance().dp(32);
        loadingDrawable = new LoadingDrawable();
        loadingDrawable.setCallback(this);
        loadingDrawable.setSize(size);
        // The spinner animates from the moment it is added.
        loadingDrawable.setAnimating(true);

        progressImage = new ImageView(context);
        progressImage.setImageDrawable(loadingDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        parent.addView(progressImage, params);

    }

    public void hideLoading() {
        if (progressImage != null) {
            progressImage.setVisibility(INVISIBLE);
            loadingDrawable.setAnimating(false);
        }
    }

    public void hideAll() {
        // Unlike the other methods, this assumes both parts exist: a missing part throws, the
        // exception is swallowed and the remaining steps are skipped.
        try {
            statusText.setVisibility(INVISIBLE);
            progressImage.setVisibility(INVISIBLE);
            loadingDrawable.setAnimating(false);
        } catch (Exception ignored) {
        }
    }

    public void showLoadFailed() {
        hideLoading();
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(StringResources.getInstance().getStrings().mTextLoadingDataFail);
            // Only the failure state turns clicks on; the loading and empty states turn them off.
            statusText.setClickable(true);
            statusText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableCache.getInstance().getLoadFailIcon(), null, null);
        }
    }

    /**
     * Leaves the label's text and icon in place; they are only hidden.
     */
    public void showLoading() {
        if (statusText != null) {
            statusText.setVisibility(View.INVISIBLE);
            statusText.setClickable(false);
        }
        if (progressImage != null) {
            progressImage.setVisibility(View.VISIBLE);
            loadingDrawable.setAnimating(true);
        }
    }

    public void showEmpty() {
        hideLoading();
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(StringResources.getInstance().getStrings().mTextDataNone);
            statusText.setClickable(false);
            statusText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableCache.getInstance().getNoDataIcon(), null, null);
        }
    }

    public void setLoadingViewClickListener(View.OnClickListener listener) {
        // Does nothing before addStatusText; the listener is not kept for a label added later.
        if (statusText != null)
            statusText.setOnClickListener(listener);
    }


    @Override
    public void onDestroy() {

    }

}
