/*
 * A photo picker page with a menu bar above a PhotoPickerAdapter list. openPhotoPicker first asks
 * NavRouter for permission, and only after onPermissionSuc runs does it build the intent and
 * launch the page without a result. The extras from that intent reach the list in onBundleReady
 * and in refreshData, which then calls lazyLoad. Activity results go on to the list, and the nav
 * button and back both finish the host activity.
 */
package app.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralrivia.tool.bean.MenuItemBean;
import com.ralrivia.tool.bean.community.PhotoBean;

import app.activity.ActionCallback;
import app.activity.PermissionCallback;
import app.entity.PageRequest;
import app.resource.DrawableCache;
import app.resource.ScreenUtil;
import app.resource.StringResources;
import app.resource.ThemeColors;
import app.ui.base2.BasePage;
import app.nav.NavRouter;
import photo.picker.widget.PhotoPickerAdapter;
import app.ui.menu.MenuBar;

import java.util.ArrayList;

public class PhotoSelectFragment extends BasePage<LinearLayout> {
    /**
     * Built in createView and null before it.
     */
    public MenuBar photoMenu;
    /**
     * Built in createView; onBundleReady, refreshData and onActivityResult skip it while it is
     * null.
     */
    public PhotoPickerAdapter photoList;

    /**
     * The intent is built only once the permission callback reports success. num, maxNum and
     * max_size go to the picker as extras.
     */
    public static void openPhotoPicker(Context context,
                                       boolean supportCamera,
                                       int num,
                                       int maxNum,
                                       long maxSize,
                                       ArrayList<PhotoBean> selected) {
        // Nothing is launched unless onPermissionSuc runs.
        NavRouter.requestPermission(context, new PermissionCallback() {
            @Override
            public void onPermissionSuc() {
                super.onPermissionSuc();
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data_selected", selected);
                intent.putExtra("num", num);
                intent.putExtra("max_num", maxNum);
                intent.putExtra("support_camera", supportCamera);
                // has_title is true here, while the preview and grid pages send false.
                intent.putExtra("has_title", true);
                intent.putExtra("f_translucent", 0);
                intent.putExtra("max_size", maxSize);
                PageRequest request = new PageRequest();
                request.className = PhotoSelectFragment.class.getName();
                request.intent = intent;
                start(context, request);
            }
        });
    }

    /**
     * Launches without a request code, so no result returns to the caller.
     */
    public static void start(Context context, PageRequest request) {
        BasePage.launch(context, request);
    }

    @Override
    public void onBundleReady(PageRequest request) {
        super.onBundleReady(request);
        if (photoList != null) {
            photoList.setBundle(request.intent.getExtras());
        }
    }

    @Override
    public LinearLayout createView(Activity activity, LayoutInflater layoutInflater) {
        LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);

        // rootView is passed to MenuBar.create; only photoList is added with addView below.
        photoMenu = MenuBar.create(rootView,
                DrawableCache.getInstance().getBackIcon(),
                StringResources.getInstance().getStrings().mTextChoosePhoto,
                new ColorStateList(ThemeColors.selectedStates, new int[]{0, -1}),
                ScreenUtil.getMenuItems(),
                false,
                new ActionCallback() {
                    @Override
                    public void onNavClick() {
                        // Goes through onBackPressed, so the nav button and the back key both
                        // finish the activity.
                        onBackPressed();
                    }

                    @Override
                    public void onMenuItemClick(MenuItemBean menuItemBean) {
                        // Every menu item reloads the list; the clicked item is not checked.
                        photoList.reload();
                    }


                });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP;
        photoMenu.setLayoutParams(lp);
        photoList = PhotoPickerAdapter.newInstance(activity);
        // The list is added as a match-parent, weighted child below the menu bar.
        rootView.addView(photoList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17));
        return rootView;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (photoList != null) {
            // Extras are set before lazyLoad so loading uses the current limits and selection.
            photoList.setBundle(request.intent.getExtras());
            photoList.lazyLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result with its request code unchanged, so the list must filter by code
        // itself.
        if (photoList != null) {
            photoList.onPickResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        activity.finish();
        // Returning true reports the back press as handled after finishing the host.
        return true;
    }
}
