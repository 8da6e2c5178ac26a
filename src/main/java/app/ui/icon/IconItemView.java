/*
 * Builds an ActionIcon showing the cached item icon and appends it to the given parent with
 * wrap-content LinearLayout parameters.
 */
package app.ui.icon;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.resource.Dimens;
import app.resource.DrawableCache;

/**
 * 列表项图标视图
 */
public class IconItemView extends ActionIcon
{
    private IconItemView(Context context)
    {
        super(context);
        setImageDrawable(DrawableCache.getInstance().getItemIcon());
    }

    /**
     * 创建列表项图标视图
     */
    public static IconItemView create(Context context, ViewGroup parent, int index)
    {
        // The top and right padding are 10 raw pixels, not density-scaled.
        IconItemView item = new IconItemView(context);
        // 设置内边距（上、右、下，左边无内边距）
        item.setPadding(0, 10, 10, Dimens.iconPadding);
        // The icon is added after the parent's existing children.
        parent.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return item;
    }
}
