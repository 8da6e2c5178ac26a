/*
 * Builds a centred, padded vertical card on a rounded solid-colour background, holding an
 * indeterminate spinner above one line of white text. The constructor adds the spinner before the
 * text, which fixes their order in the column. No text is set here, so callers write it through
 * messageView.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.util.DensityUtil;
import ui.widget.TextDirectionView;

public class LoadingPlaceholder extends LinearLayout {

    /**
     * Created by addMessage during construction, so it is never null once the constructor returns.
     */
    public TextView messageView;

    public LoadingPlaceholder(Context context) {
        super(context);
        setBackgroundDrawable(new RoundedDrawable(0xff854630).withRadius(13));
        setGravity(Gravity.CENTER);
        setOrientation(VERTICAL);
        setPadding(Dimens.PADDING, Dimens.PADDING, Dimens.PADDING, Dimens.PADDING);
        addProgress(context);
        addMessage(context);
    }

    private void addMessage(Context context) {
        messageView = new TextDirectionView(context);
        messageView.setTextSize(14);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, Dimens.PADDING_SMALL, 0, 0);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addProgress(Context context) {
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        // 82 dp is converted to pixels for the screen density, giving a square spinner.
        int size = DensityUtil.getInstance().dp(82);
        addView(progress, new LayoutParams(size, size));
    }

}
