/*
 * Builds two ripple drawables that share the ColorPalette.tintWeak feedback colour over rounded
 * fills, one with a lighter fill and one with a darker fill.
 */
package app.ui.ripple;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import app.resource.ColorPalette;
import app.resource.RoundedDrawable;
import ui.widget.TextDirectionView;

/**
 * 带水波纹效果的背景视图容器
 */
public class RippleBackgroundView extends TextDirectionView
{
    private Drawable lightRipple; // 亮色水波纹
    private Drawable darkRipple; // 暗色水波纹

    public RippleBackgroundView(Context context)
    {
        super(context);
        // With a null mask, the ripple is clipped to the rounded content drawable.
        lightRipple = new RippleDrawable(ColorPalette.tintWeak, // 触摸反馈色
                new RoundedDrawable(0xFF5342F6).withCorners(true),// 背景色
                null);
        darkRipple = new RippleDrawable(ColorPalette.tintWeak, // 触摸反馈色
                new RoundedDrawable(0xFF251B7B).withCorners(true),// 背景色
                null);
    }

    public void refreshDrawables()
    {
    }
}
