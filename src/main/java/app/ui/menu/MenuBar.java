/*
 * Builds a horizontal title bar and adds it to a container: an optional navigation button, a title
 * that fills the free width, one view per menu item, and a trailing spacer. The bar pads its top
 * by the top of the window's visible display frame so that content sits below that inset, and its
 * minimum height is that inset plus a compact or normal bar height. Child views size themselves
 * from the bar's minimum height, so the constructor must run before any child is added, which
 * create ensures. setSelected is passed on to each child so the title's colour state list can
 * react.
 */
package app.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrivia.tool.bean.MenuItemBean;

import app.activity.ActionListener;
import app.resource.DrawableCache;
import app.resource.Dimens;
import app.resource.ThemeColors;
import app.ui.widget.RippleImageView;
import ui.widget.TextDirectionView;

import java.util.List;

public class MenuBar extends LinearLayout {

    public ImageView navButton;
    public boolean compact;

    /**
     * The context must be an Activity, because of the cast. The transparent flag decides compact.
     * Example: a frame top of 72 and a bar height of 112 give a top padding of 72 and a minimum
     * height of 184.
     */
    private MenuBar(Context context, boolean transparent, boolean isHide) {
        super(context);
        compact = transparent;
        setGravity(Gravity.CENTER);
        int h = compact ? Dimens.compactHeight : Dimens.normalHeight;
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        setPadding(0, top, 0, 0);
        setMinimumHeight(top + h);
        setBackgroundColor(0xFFDC5342);
    }

    private void addNavIcon(final Context context, Drawable drawable, final ActionListener listener) {
        RippleImageView button = new RippleImageView(context);
        // The button is square, and its side is the bar's full minimum height, which includes the
        // top inset.
        button.setMinimumWidth(getMinimumHeight());
        button.setMinimumHeight(getMinimumHeight());
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavClick();
            }
        });
        button.setImageDrawable(drawable);
        addView(button);
        navButton = button;
    }

    private void addMenuItem(final Context context, final MenuItemBean bean, final ActionListener listener) {
        int padding = Dimens.itemSpacing;

        // An item with an icon becomes a RippleImageView loaded through DrawableCache; an item
        // without one becomes a text view showing bean.name.
        if (bean.icon != null) {
            ImageView icon = new RippleImageView(context);
            icon.setPadding(padding, 0, padding, 0);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setMinimumHeight(getMinimumHeight());
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuItemClick(bean);
                }
            });
            icon.setImageDrawable(DrawableCache.getInstance().loadDrawable(bean.icon));
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            TextView text = new TextDirectionView(context);
            text.setPadding(padding, 0, padding, 0);
            text.setMinimumHeight(getMinimumHeight());
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuItemClick(bean);
                }
            });
            text.setText(bean.name);
            text.setTextColor(0xFFFFFFFF);
            text.setGravity(Gravity.CENTER_VERTICAL);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void addTitle(final Context context, String title, ColorStateList color) {
        int padding = Dimens.sidePadding;
        TextView text = new TextView(context);
        text.setSingleLine();
        text.setTextSize(compact ? 15 : 18);
        // Centres the text vertically and aligns it to the start side horizontally.
        text.setGravity(Gravity.CENTER | Gravity.START);
        if (color != null) {
            text.setTextColor(color);
        } else {
            // The two colours pair one-to-one, in order, with ThemeColors.textStates.
            text.setTextColor(new ColorStateList(ThemeColors.textStates, new int[]{0xFFFFFFFF, 0xFF000000}));
        }
        // When a navigation button was added first, the title gets no start padding, because it
        // already sits next to that button; otherwise it gets sidePadding.
        text.setPadding(getChildCount() > 0 ? 0 : padding, 0, padding, 0);
        text.setText(title);
        text.getPaint().setFakeBoldText(true);
        // Zero width with weight 1 lets the title take all the space left over, which pushes the
        // menu items to the end.
        addView(text, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public static MenuBar create(ViewGroup container, Drawable navIcon, String title, ColorStateList color,
                                 List<MenuItemBean> items, boolean transparent, ActionListener listener) {
        Context context = container.getContext();
        // True only when the window's attribute flags contain the FLAG_FULLSCREEN bit; the bitmask
        // test ignores all other flags.
        boolean isHide = (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        MenuBar menuBar = new MenuBar(context, transparent, isHide);
        if (navIcon != null) {
            menuBar.addNavIcon(context, navIcon, listener);
        }
        // The order in which children are added sets the layout order: navigation button, title,
        // items, then spacer.
        menuBar.addTitle(context, title, color);
        if (items != null) {
            for (MenuItemBean item : items) {
                menuBar.addMenuItem(context, item, listener);
            }
            // The spacer of itemSpacing width is added only when at least one item exists; a null
            // or empty list adds none.
            if (!items.isEmpty()) {
                menuBar.addView(new View(context), new LayoutParams(Dimens.itemSpacing, 0));
            }
        }
        container.addView(menuBar);

        return menuBar;
    }

    public static MenuBar createSimple(ViewGroup container, Drawable navIcon, String title,
                                       List<MenuItemBean> items, boolean transparentWhite, ActionListener listener) {
        // Passes a null colour, so addTitle uses the default colour state list.
        return create(container, navIcon, title, null, items, transparentWhite, listener);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int count = getChildCount();
        // Covers only direct children, which is every view create adds, including the spacer.
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(selected);
        }
    }

}
