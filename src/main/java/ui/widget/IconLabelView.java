/*
 * Text view preset to white 14sp text with an 11dp padding on the start side, so the padding flips
 * in right-to-left layouts.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Color;

import app.util.DensityUtil;

/**
 * 白色文字、带起始内边距的标签视图
 */
public class IconLabelView extends TextDirectionView {

    public IconLabelView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        int startPadding = DensityUtil.getInstance().dp(11);
        setPaddingRelative(startPadding, 0, 0, 0);
        setTextSize(14);
    }
}
