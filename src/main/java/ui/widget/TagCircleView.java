/*
 * Circle-styled label button with white, centered 10sp text on the blue tint color list, built
 * only through createAndAdd because the constructor is private.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import app.resource.ColorPalette;

import app.util.DensityUtil;

/**
 * 按钮
 */
public class TagCircleView extends RoundedView {

    private TagCircleView(Context context) {
        super(context);
        setTextSize(10);
        setCircle(true);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setColorStateList(ColorPalette.tintBlue);
        int horizontalPadding = DensityUtil.getInstance().dp(11);
        setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0);
    }

    /**
     * 创建并添加到父容器
     */
    public static TagCircleView createAndAdd(Context context, LinearLayout parent) {
        TagCircleView tagCircleView = new TagCircleView(context);
        parent.addView(tagCircleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return tagCircleView;
    }

}
