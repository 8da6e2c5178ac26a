/*
 * ActionCallback is the default implementation, and it routes the navigation tap into onAction.
 */
package app.activity;

import com.ralrivia.tool.bean.MenuItemBean;

/**
 * Taps on a menu bar: its navigation icon and its items.
 */
public interface ActionListener {
    void onNavClick();

    void onMenuItemClick(MenuItemBean item);

    void onAction();
}
