/*
 * Subclasses get both the navigation tap and a plain action by overriding onAction alone; menu
 * item taps are ignored unless onMenuItemClick is overridden too.
 */
package app.activity;

import com.ralrivia.tool.bean.MenuItemBean;

/**
 * An ActionListener that does nothing by default; the navigation icon counts as its action.
 */
public class ActionCallback implements ActionListener {
    @Override
    public void onNavClick() {
        onAction();
    }

    @Override
    public void onMenuItemClick(MenuItemBean item) {
    }

    @Override
    public void onAction() {
    }
}
