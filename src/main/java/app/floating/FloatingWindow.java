/*
 * Shows a DragButton over a resumed activity as an application-level window and takes it down when
 * the activity is destroyed or hidden. The layout parameters are built once, and the position is
 * reread from FloatManager before every add or update, so every window uses one stored position.
 * Each resume captures the activity and its WindowManager. Showing, hiding and destroying all go
 * through switchFloatingViews, which shows the view at the chosen index and removes the rest. A
 * click opens the logout dialog and hides the button shortly after.
 */
package app.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ralrivia.tool.app.BaseActivity;
import com.ralrivia.tool.app.BaseLandScapeActivity;
import com.ralrivia.tool.application.ToolApplication;

import app.dialog.LogoutDialog;
import app.dialog2.DialogManager;
import app.menu.callback.MoveListener;
import app.menu.widget.DragButton;
import app.util.Logger;

public class FloatingWindow implements MoveListener {
    private static final String TAG = "d";
    private Activity activity;//当前显示的Activity
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private View currentView;//当前在显示的视图

    private DragButton dragButton;

    public FloatingWindow() {
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not touch-modal and not focusable, so touches outside the button and key input still
        // reach the activity's own window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = FloatManager.getInstance().getWindowX();
        layoutParams.y = FloatManager.getInstance().getWindowY();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    private boolean isLandscapeScreen() {
        Point outSize = new Point();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealSize(outSize);
        return outSize.x > outSize.y;
    }

    private void onFloatingClick(View v) {
        LogoutDialog.showLogoutDialog(activity);
        // The button is removed 100 ms after the dialog is requested. currentView stays set, so
        // the next resume re-adds it through showFloating.
        ToolApplication.getIns().runDelayed(this::hideFloating, 100L);
    }

    private void attachFloatingView() {
        // Created once per FloatingWindow with the activity current at that moment, then reused
        // across resumes.
        if (dragButton == null) {
            dragButton = new DragButton(activity);
            dragButton.setMoveListener(this);
            dragButton.setOnClickListener(this::onFloatingClick);
        }
        switchFloatingViews(0, dragButton);
    }

    /**
     * Shows views[index] and removes every other non-null view; an index of -1 matches none, so
     * all are removed. Each view has its own try, so removing a view that isn't attached only
     * prints the exception and the loop goes on.
     */
    private void switchFloatingViews(int index, View... views) {
        for (int i = 0; i < views.length; i++) {
            try {
                if (views[i] == null) {
                    continue;
                }
                if (i == index) {
                    currentView = views[i];
                    showFloating();

                } else {
                    windowManager.removeViewImmediate(views[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Position is reloaded from FloatManager on every show, so a drag elsewhere carries over.
     * An attached view is updated; a detached one is added.
     */
    @Override
    public void onMoved() {
        showFloating();
    }

    public void showFloating() {
        try {
            if (currentView != null) {
                layoutParams.x = FloatManager.getInstance().getWindowX();
                layoutParams.y = FloatManager.getInstance().getWindowY();
                // A view with a parent is already attached and is moved in place; otherwise it is
                // added, which also covers showing again after hideFloating.
                if (currentView.getParent() != null) {
                    windowManager.updateViewLayout(currentView, layoutParams);
                } else {
                    windowManager.addView(currentView, layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void hideFloating() {
        switchFloatingViews(-1, dragButton);
    }

    public void onActivityDestroyed(Activity activity) {
        Logger.e(TAG, "onActivityDestroyed", activity);
        // The argument is unused; removal goes through the WindowManager captured on the last
        // resume.
        switchFloatingViews(-1, dragButton);
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
        Logger.e(TAG, "onActivityResumed", activity);
        // An exact class-name match, so only these two classes are skipped; their subclasses still
        // get the button.
        if(activity.getClass().getName().equals(BaseActivity.class.getName())){
            return;
        }
        if(activity.getClass().getName().equals(BaseLandScapeActivity.class.getName())){
            return;
        }
        // Captured before any show, since showFloating and switchFloatingViews use this
        // WindowManager.
        this.activity = activity;
        windowManager = activity.getWindowManager();
        // The button is only shown when DialogManager.isEmpty returns true for this activity.
        if (DialogManager.getInstance().isEmpty(activity)) {
            if (currentView != null) {
                showFloating();
            } else {
                attachFloatingView();
            }
        }
    }
}
