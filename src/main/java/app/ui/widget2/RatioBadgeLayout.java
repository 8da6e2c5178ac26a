/*
 * Frame that fills itself with an AspectRatioLayout set to 97 by 74 and overlays a small text
 * badge, hidden at first, at its end edge. onMeasure forces the frame's own height from its width.
 */
package app.ui.widget2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.resource.DrawableCache;
import app.ui.icon.AspectRatioLayout;
import ui.widget.RoundedView;

public class RatioBadgeLayout extends FrameLayout {
    public AspectRatioLayout ratioLayout;
    public TextView label;

    public RatioBadgeLayout(@NonNull Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        ratioLayout = new AspectRatioLayout(context);
        ratioLayout.setRatioX(97);
        ratioLayout.setRatioY(74);
        addView(ratioLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        label = new RoundedView(context);
        label.setTextColor(Color.WHITE);
        label.setTextSize(9);
        label.setBackgroundDrawable(DrawableCache.getInstance().getDeleteCircleIcon());
        // Starts hidden; callers reach it through the public label field to set its text and show
        // it.
        label.setVisibility(GONE);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END));
    }

    public static RatioBadgeLayout create(Context context) {
        return new RatioBadgeLayout(context);
    }

    // Height is derived from the width at a 180:220 ratio.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a 220 px width gives an exact 180 px height and 440 px gives 360 px, with
        // integer division dropping any fraction. The incoming height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) * 180) / 220, MeasureSpec.EXACTLY));
    }
}
