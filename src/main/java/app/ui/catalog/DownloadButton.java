/*
 * Round pill button with a minimum size of 45×22 dp and centered 11sp text. Its text and
 * background colors switch between two values according to the selected state, which LorreNixView
 * sets.
 */
package app.ui.catalog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;

import app.util.ColorResources;
import app.resource.ThemeColors;
import ui.widget.RoundedView;
import app.util.DensityUtil;

public class DownloadButton extends RoundedView {

    public DownloadButton(Context context) {
        super(context);
        setCircle(true);
        setMinimumWidth(DensityUtil.getInstance().dp(45));
        setMinimumHeight(DensityUtil.getInstance().dp(22));
        setTextSize(11);
        setTextColor(new ColorStateList(ThemeColors.textStates, new int[]{0xFFF57E50, Color.WHITE}));
        // The normal state uses the first color and the selected state the second.
        setColorStateList(new ColorStateList(new int[][]{ColorResources.STATE_NORMAL, ColorResources.STATE_SELECTED}, new int[]{0xFF663726, 0xFFF57E50}));
        setGravity(Gravity.CENTER);
    }
}
