/*
 * A vertical layout with a menu bar above an image view, and the image is loaded from a URI by
 * setImageUri. The menu's back action is forwarded to the ActionListener passed at construction.
 * Menu item clicks do nothing.
 */
package photo.picker.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrivia.tool.bean.MenuItemBean;

import app.activity.ActionCallback;
import app.activity.ActionListener;
import app.resource.DrawableCache;
import app.resource.Dimens;
import app.resource.ScreenUtil;
import app.resource.StringResources;
import app.ui.menu.MenuBar;
import app.load.request.ImageRequest;

public class PreviewImageView extends LinearLayout {

    private ImageView imageView;

    public PreviewImageView(Context context, ActionListener listener) {
        super(context);
        setOrientation(VERTICAL);
        // The menu is set up first, so anything it adds to this layout comes before the image
        // view, above it.
        initMenu(context, listener);
        initView(context);
    }

    private void initView(Context context) {
        imageView = new ImageView(context);
        imageView.setPadding(Dimens.MARGIN, Dimens.MARGIN, Dimens.MARGIN, Dimens.MARGIN);
        // The image view takes the space below the menu, padded on each side by the standard
        // margin.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void initMenu(Context context, final ActionListener listener) {
        MenuBar.createSimple(this,
                DrawableCache.getInstance().getBackIcon(),
                StringResources.getInstance().getStrings().mTextMyVideo,
                ScreenUtil.getMenuItems(), false, new ActionCallback() {
                    @Override
                    public void onAction() {
                        // A null listener is allowed; the back action then does nothing.
                        if (listener != null) listener.onAction();
                    }

                    @Override
                    public void onMenuItemClick(MenuItemBean item) {

                    }
                });
    }

    public static PreviewImageView newInstance(Activity activity, ActionListener listener) {
        return new PreviewImageView(activity, listener);
    }

    public void setImageUri(String uri) {
        // Each call starts a new load into the same image view.
        new ImageRequest()
                .with(getContext())
                .url(uri)
                .into(imageView)
                .start();
    }

}
