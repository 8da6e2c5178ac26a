/*
 * Horizontal divider row of two box-icon images, added to a parent only through addDivider because
 * the constructor is private. The icon keeps a square minimum size, and the second image fills the
 * rest of the width with label-style side padding.
 */
package app.menu.widget.item;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resource.Dimens;
import app.resource.DrawableCache;
import app.ui.ripple2.RippleBuilder;

public class DividerItem extends LinearLayout {

    private DividerItem(Context context) {
        super(context);

        ImageView icon = new ImageView(context);
        icon.setMinimumWidth(Dimens.ITEM_ICON_SIZE);
        icon.setMinimumHeight(Dimens.ITEM_ICON_SIZE);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageDrawable(DrawableCache.getInstance().getBoxIcon());
        addView(icon);

        ImageView line = new ImageView(context);
        line.setPadding(Dimens.ITEM_LABEL_PADDING_LEFT, 0, Dimens.ITEM_LABEL_PADDING_RIGHT, 0);
        line.setImageDrawable(DrawableCache.getInstance().getBoxIcon());
        line.setScaleType(ImageView.ScaleType.CENTER);
        // MATCH_PARENT in a horizontal row lets this image take the width left over after the
        // icon.
        addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        setMinimumHeight(Dimens.ITEM_ICON_SIZE);
        setPadding(Dimens.ITEM_PADDING_LEFT, 0, 0, 0);
        setBackgroundDrawable(new RippleBuilder(0x26000000).build(Dimens.ITEM_LABEL_PADDING_LEFT));
    }

    public static void addDivider(ViewGroup parent) {
        DividerItem divider = new DividerItem(parent.getContext());

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The chained assignment puts the same DIVIDER_MARGIN above and below, while the width
        // matches the parent.
        lp.topMargin = lp.bottomMargin = Dimens.DIVIDER_MARGIN;
        parent.addView(divider, lp);
    }

}
