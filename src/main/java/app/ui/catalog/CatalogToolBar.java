/*
 * Transparent strip that holds a MainToolMenu, laid out horizontally or vertically. The upload,
 * help-center and restart entries are switched on from the current config when the strip is built.
 * A horizontal bar aligns its children to the bottom, and a vertical one puts a spacing margin
 * below the menu. addViewAt lets callers insert fixed-width items at a chosen index next to the
 * menu.
 */
package app.ui.catalog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrivia.tool.bean.config.ConfigBean;

import app.config2.ConfigManager;
import app.menu.callback.MainToolListener;
import app.menu.widget.MainToolMenu;
import app.resource.Dimens;
import app.ui.widget.StatusView;

public class CatalogToolBar extends StatusView {
    private Context context;
    private MainToolMenu toolMenu;
    private boolean horizontal;

    /**
     * This constructor builds no menu and leaves toolMenu null.
     */
    public CatalogToolBar(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Returns the shared Dimens constant, not the measured size of this view.
     */
    public int getToolBarSize() {
        return Dimens.toolBarSize;
    }

    /**
     * size becomes the child's width, and the height fills the bar.
     */
    public void addViewAt(View child, int size, int index) {
        addView(child, index, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CatalogToolBar(Context context, boolean horizontal, MainToolListener listener) {
        super(context);
        this.context = context;
        this.horizontal = horizontal;

        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        if (horizontal) {
            setGravity(Gravity.BOTTOM);
        }

        initToolMenu(horizontal, listener);
    }

    private void initToolMenu(boolean horizontal, MainToolListener listener) {
        // The config is read once, at construction; later changes do not reach an existing menu.
        ConfigBean configBean = ConfigManager.getInstance().getConfig();
        boolean isShowUpload = configBean.isUploadOpen();
        boolean isShowHelpCenter = configBean.isHelperCenterOpen();
        boolean isShowRestart = configBean.isShowRestart();
        toolMenu = new MainToolMenu(context, horizontal, isShowUpload, isShowHelpCenter, isShowRestart);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!horizontal) {
            layoutParams.bottomMargin = Dimens.spacing;
        }
        addView(toolMenu, layoutParams);
        toolMenu.setMainToolListener(listener);
    }
}
