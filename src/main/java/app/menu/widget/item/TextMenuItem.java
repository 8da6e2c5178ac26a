/*
 * Full-width menu row showing a box icon and then a single-line white label, created only through
 * addItem because the constructor is private. addItem sets the click listener and appends the row
 * to any parent; setText changes the label later.
 */
package app.menu.widget.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.MainItemBean;

import app.resource.ColorPalette;
import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.ThemeColors;

/**
 * 主菜单直接显示的按钮
 */

public class TextMenuItem extends LinearLayout {

    private TextView label;

    private TextMenuItem(Context context, MainItemBean info, String text) {
        super(context);

        //icon部分
        ImageView icon = new ImageView(context);
        icon.setMinimumWidth(Dimens.ITEM_ICON_SIZE);
        icon.setMinimumHeight(Dimens.ITEM_ICON_SIZE);
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setImageDrawable(DrawableCache.getInstance().getBoxIcon());
        addView(icon);//加载图标

        label = new TextView(context);
        label.setTextSize(10);
        label.setText(text);
        label.setSingleLine();
        label.setTextColor(-1);
        label.setPadding(Dimens.ITEM_LABEL_PADDING_LEFT, 0, Dimens.ITEM_LABEL_PADDING_RIGHT, 0);
        // The label fills the width left over after the icon, and setSingleLine above keeps long
        // text on one line.
        addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setGravity(Gravity.CENTER);
        setMinimumHeight(Dimens.TEXT_ITEM_MIN_HEIGHT);
        setPadding(Dimens.ITEM_PADDING_LEFT, 0, 0, 0);
        // The ripple color list pairs each state set in ThemeColors.rippleStates with the color at
        // the same index in ColorPalette.colorArray. The transparent ColorDrawable is the content
        // layer, and no mask is given.
        setBackgroundDrawable(new RippleDrawable(new ColorStateList(ThemeColors.rippleStates, ColorPalette.colorArray), new ColorDrawable(0), null));
    }

    public static void addItem(ViewGroup parent, MainItemBean info, String text, View.OnClickListener click) {
        TextMenuItem item = new TextMenuItem(parent.getContext(), info, text);
        item.setOnClickListener(click);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Rows are appended at the parent's end, so they appear in the order addItem is called.
        parent.addView(item, lp);
    }

    public void setText(String text) {
        label.setText(text);
    }

}
