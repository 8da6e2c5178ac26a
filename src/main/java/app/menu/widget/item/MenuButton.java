/*
 * Round, label-only tool button stacked in a FrameLayout, with a small badge dot over its top end.
 * label and badge are public so the owning menu sets the text and toggles the badge directly; the
 * badge starts GONE.
 */
package app.menu.widget.item;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.resource.ColorPalette;
import app.resource.Dimens;
import app.resource.DrawableCache;
import ui.widget.RoundedView;
import app.util.DensityUtil;

public class MenuButton extends FrameLayout {

    public RoundedView label;
    public ImageView badge;

    public MenuButton(Context context) {
        super(context);

        setMinimumWidth(Dimens.TOOL_BUTTON_SIZE);
        setMinimumHeight(Dimens.TOOL_BUTTON_SIZE);
        setBackgroundDrawable(DrawableCache.getInstance().getFloatingIcon());

        label = new RoundedView(context);
        label.setCircle(true);
        label.setTextSize(10);
        // -1 is 0xFFFFFFFF, which is opaque white.
        label.setTextColor(-1);
        label.setGravity(Gravity.CENTER);
        label.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        label.setColorStateList(ColorPalette.tintNone);
        label.setTypeface(null, Typeface.BOLD);
        LayoutParams lp = new LayoutParams(Dimens.TOOL_BUTTON_SIZE, Dimens.TOOL_BUTTON_SIZE);
        lp.gravity = Gravity.CENTER;
        addView(label, lp);

        badge = new ImageView(context);
        badge.setVisibility(View.GONE);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xffdc5342);
        // A 100 px radius is more than half the badge's side, so the rounded rectangle draws as a
        // circle, ringed by a 3 px white stroke.
        gd.setCornerRadius(100);
        gd.setStroke(3, 0xffffffff);
        badge.setBackgroundDrawable(gd);
        int d = DensityUtil.getInstance().dp(5);
        // With dp(5) giving 15 px at density 3, the badge is 15×15 at the end edge, inset 15
        // px from the top and right.
        lp = new LayoutParams(d, d, Gravity.END);
        lp.topMargin = lp.rightMargin = d;
        // It is added after the label, so the badge draws on top of it.
        addView(badge, lp);
    }

}
