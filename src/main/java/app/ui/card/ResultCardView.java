/*
 * Builds a rounded card that stacks a bold title, an initially hidden description, a thin divider
 * and a row of two equal-width buttons. Instances come only from create, and the order of the add
 * calls in the constructor fixes the top-to-bottom order. No text, listeners or visibility changes
 * are applied beyond these defaults, so callers fill the public views after create.
 */
package app.ui.card;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.resource.ColorPalette;
import app.resource.Dimens;
import app.resource.RoundedDrawable;
import app.ui.widget.StatusView;
import app.util.DensityUtil;
import ui.widget.RoundedView;
import ui.widget.TextDirectionView;

public class ResultCardView extends StatusView {
    public RoundedView leftButton, rightButton;
    public TextView titleView, descView;

    private ResultCardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundDrawable(new RoundedDrawable(0xff854630).withRadius(DensityUtil.getInstance().dp(12)));
        // Padding is set before addTitle because addTitle reads getPaddingBottom as the title's
        // top margin; if this line moved later, that margin would be 0.
        setPaddingRelative(0, Dimens.PADDING_SMALL, 0, Dimens.PADDING_TINY);
        addTitle(context);
        addDescription(context);
        addButtonRow(context);
    }

    private void addButtonRow(Context context) {
        View spaceLine = new View(context);
        spaceLine.setBackgroundColor(0xffa3563c);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.getInstance().dp(1));
        params.topMargin = DensityUtil.getInstance().dp(15);
        addView(spaceLine, params);

        // buttonRow is a StatusView, so it takes the locale's layout direction: in a right-to-left
        // locale leftButton is laid out on the right.
        StatusView buttonRow = new StatusView(context);
        buttonRow.setGravity(Gravity.CENTER);
        int height = DensityUtil.getInstance().dp(35);
        leftButton = new RoundedView(context);
        leftButton.setTextSize(13);
        leftButton.setTextColor(0xffd5937b);
        leftButton.setCircle(true);
        leftButton.setGravity(Gravity.CENTER);
        leftButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        leftButton.setColorStateList(ColorPalette.tintNone);
        leftButton.setTypeface(null, Typeface.BOLD);
        leftButton.setPadding(0, Dimens.PADDING_TINY, 0, 0);
        // Width 0 with weight 1 on both buttons splits the row evenly; for example, a 300 px row
        // gives each button 150 px.
        buttonRow.addView(leftButton, new LayoutParams(0, height, 1));

        rightButton = new RoundedView(context);
        rightButton.setTextSize(13);
        rightButton.setCircle(true);
        rightButton.setTextColor(0xffffffff);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        rightButton.setColorStateList(ColorPalette.tintNone);
        rightButton.setTypeface(null, Typeface.BOLD);
        rightButton.setPadding(0, Dimens.PADDING_TINY, 0, 0);
        params = new LayoutParams(0, height, 1);
        params.gravity = Gravity.CENTER;
        buttonRow.addView(rightButton, params);
        addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addDescription(Context context) {
        descView = new TextDirectionView(context);
        descView.setTextColor(0xffffffff);
        descView.setTextSize(12);
        descView.setLineSpacing(DensityUtil.getInstance().dp(3), 1f);
        // The description starts GONE, so until a caller shows it, neither its text nor its 16 dp
        // top margin takes space.
        descView.setVisibility(GONE);
        descView.setGravity(Gravity.CENTER);
        // Weight 1 in this vertical layout hands any height beyond the content to the description.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1);
        params.topMargin = DensityUtil.getInstance().dp(16);
        descView.setPadding(Dimens.PADDING_SMALL, 0, Dimens.PADDING_SMALL, 0);
        addView(descView, params);
    }

    private void addTitle(Context context) {
        titleView = new TextDirectionView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = getPaddingBottom();
        addView(titleView, params);
    }

    /**
     * This is the only way to build the card, since the constructor is private.
     */
    public static ResultCardView create(Context context) {
        return new ResultCardView(context);
    }

}
