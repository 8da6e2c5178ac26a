/*
 * Builds the one-entry menu used by picture pages, labelled with the current confirm text from the
 * shared string holder.
 */
package app.resource;

import com.ralrivia.tool.bean.MenuItemBean;

import java.util.ArrayList;
import java.util.List;

public class ScreenUtil {

    /**
     * The picture pages' menu: one confirm item.
     */
    public static List<MenuItemBean> getMenuItems() {
        List<MenuItemBean> items = new ArrayList<>();
        MenuItemBean sure = new MenuItemBean();
        // The text is read at call time, so a menu built after StringResources.reload() shows the
        // reloaded bean's text.
        sure.name = StringResources.getInstance().getStrings().mTextSure;
        items.add(sure);
        return items;
    }
}
