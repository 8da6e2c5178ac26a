/*
 * Base for the app's dialogs: a subclass supplies its content through createContent and wires it
 * up in onBindContent. The final onCreate sizes and centers the window and, unless useToolBar
 * returns false, wraps the content in a CatalogToolBar whose buttons reach the MainToolListener
 * handlers here. show registers the dialog with DialogManager, and dismiss tears down the content
 * and unregisters it. Views bound as positive or negative call the matching listener and then
 * dismiss. showDialog moves the show onto the main thread, and post and postDelayed run work
 * through a Handler created with the dialog.
 */
package app.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralrivia.tool.application.ToolApplication;

import app.activity.ClickListener;
import app.activity.Destroyable;
import app.config2.ConfigManager;
import app.dialog.DownloadDialog;
import app.dialog.ExitDialog;
import app.dialog.UploadDialog;
import app.dialog.WebPageDialog;
import app.dialog2.ContextWrapperUtil;
import app.dialog2.DialogManager;
import app.menu.callback.MainToolListener;
import app.resource.Dimens;
import app.ui.catalog.CatalogToolBar;
import app.util.DensityUtil;
import app.util.ThreadUtil;

public abstract class BaseDialog<V extends View> extends AlertDialog implements MainToolListener, Destroyable {
    public V contentView;
    public int fixedWidth;
    public Context context;
    public boolean isLandscape;
    public LayoutInflater layoutInflater;
    public CatalogToolBar toolBar;
    public boolean fitHeight = true;

    public ClickListener positiveListener, negativeListener;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the dialog must be
     * built on a thread that has one.
     */
    public Handler handler = new Handler();

    public void postDelayed(Runnable runnable, long delayMillis) {
        ThreadUtil.postDelayed(handler, runnable, delayMillis);
    }

    public BaseDialog(Context context) {
        this(context, android.R.style.Theme_Material_Dialog_NoActionBar);
    }

    /**
     * The id must resolve to a view already in the dialog, since bindPositive dereferences the
     * result; onBindContent is the first hook where the content is set.
     */
    public void bindPositiveById(int id) {
        bindPositive(findViewById(id));
    }

    public void bindPositive(View view) {
        view.setOnClickListener(v -> {
            onPositiveClick(v);
        });
    }

    public BaseDialog setPositiveListener(ClickListener listener) {
        this.positiveListener = listener;
        return this;
    }

    public BaseDialog setOnDismissCallback(DialogInterface.OnDismissListener listener) {
        this.setOnDismissListener(listener);
        return this;
    }

    public void bindNegativeById(int id) {
        bindNegative(findViewById(id));
    }

    public void bindNegative(View view) {
        view.setOnClickListener(v -> {
            onNegativeClick(v);
        });
    }

    public BaseDialog setNegativeListener(ClickListener listener) {
        this.negativeListener = listener;
        return this;
    }

    public BaseDialog setCancelableFlag(boolean flag) {
        setCancelable(flag);
        return this;
    }

    /**
     * Off the main thread the show is queued, so the dialog may not be visible yet when this
     * returns. On either path, showSafely catches and prints exceptions from show.
     */
    public BaseDialog showDialog() {
        Runnable runnable = this::showSafely;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ToolApplication.mApplication.runOnMainThread(runnable);
        } else {
            runnable.run();
        }
        return this;
    }

    @Override
    public void onUploadClick() {
        ExitDialog.ensureLoginAndShow(context);
    }

    @Override
    public void onTutorialClick() {
        new WebPageDialog(context).setTitle("使用教程").setUrl(ConfigManager.getInstance().getConfig().helpCenterUrl).show();
    }

    /**
     * Exceptions from teardown or super.dismiss are swallowed, and the DialogManager entry is
     * removed in every case, even for a dialog that never showed.
     */
    @Override
    public void dismiss() {
        try {
            onDestroy();
            super.dismiss();
        } catch (Exception e) {

        }
        DialogManager.getInstance().removeDialog(this);
    }

    @Override
    public void onMyUploadClick() {
        UploadDialog.showIfLoggedIn(context);
    }

    @Override
    public void onMyDownloadClick() {
        DownloadDialog.checkLoginAndShow(context);
    }

    /**
     * Same teardown as dismiss, but the DialogManager entry is left in place.
     */
    public void dismissNow() {
        try {
            onDestroy();
            super.dismiss();
        } catch (Exception e) {

        }
    }

    private void onPositiveClick(View view) {
        notifyPositive(view);
    }

    public Context getContextValue() {
        return context;
    }

    /**
     * Orientation is sampled once here from the display metrics and isn't updated on rotation.
     * Dialogs start non-cancelable.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        isLandscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
        layoutInflater = LayoutInflater.from(this.context);
        setCancelable(false);
    }


    /**
     * The shorter side of the real display minus a margin on each side: 1080 x 2340 with a margin
     * of 20 gives 1040. onCreate uses this as the height when fitHeight is set.
     */
    public int getMaxDialogWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);
        return (point.x > point.y) ? (point.y - Dimens.dialogMargin * 2) : (point.x - Dimens.dialogMargin * 2);
    }

    private void onNegativeClick(View view) {
        notifyNegative(view);
    }

    /**
     * Landscape returns the height with no margins, and portrait returns the width minus both
     * margins: 2340 x 1080 gives 1080, while 1080 x 2340 with a margin of 20 gives 1040.
     */
    public int getDisplayWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        if (widthPixels > heightPixels) {
            return heightPixels;
        }
        return widthPixels - Dimens.dialogMargin * 2;
    }

    public Context getWrappedContext() {
        return ContextWrapperUtil.wrap(context);
    }

    public Resources getAppResources() {
        return context.getResources();
    }

    /**
     * Four fifths of the screen width in integer math, so 1080 gives 864. onCreate sets the width
     * itself, so this only sticks when called after it.
     */
    public void updateWidth() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DensityUtil.getInstance().getScreenWidth() * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    public boolean useToolBar() {
        return true;
    }

    public abstract V createContent();

    public abstract void onBindContent(V content);

    /**
     * Final, so sizing, content and toolbar always run in this order; subclasses hook in through
     * createContent, onBindContent and onSetupComplete. fixedWidth and fitHeight must be set
     * before the first show to count. Any exception is printed, which can leave the dialog without
     * content.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Window window = getWindow();
            // let the dialog take focus so its inputs can open the soft keyboard
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();


            if (this.fixedWidth == 0) {
                layoutParams.width = getDisplayWidth();
            } else {
                layoutParams.width = fixedWidth;
            }
            if (fitHeight) {
                layoutParams.height = getMaxDialogWidth();
            }
            layoutParams.gravity = Gravity.CENTER;
            // Transparent background inset vertically by the dialog margin, leaving a gap above
            // and below the content.
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 0, Dimens.dialogMargin, 0, Dimens.dialogMargin));
            contentView = createContent();
            if (useToolBar()) {
                toolBar = new CatalogToolBar(context, this.isLandscape, this);
                // Landscape puts the content at index 0 of the toolbar layout, portrait at index
                // 1.
                toolBar.addViewAt(this.contentView, layoutParams.width, this.isLandscape ? 0 : 1);
                if (this.isLandscape) {
                    // In landscape the window grows by the toolbar size and shifts by half of it:
                    // with a toolbar of 100, a width of 1080 becomes 1180 and x gains 50.
                    layoutParams.x += toolBar.getToolBarSize() / 2;
                    layoutParams.width += toolBar.getToolBarSize();
                } else {
                    // Portrait grows the height instead and moves y up by half the toolbar size.
                    layoutParams.y -= toolBar.getToolBarSize() / 2;
                    layoutParams.height += toolBar.getToolBarSize();
                }

                toolBar.setLayoutParams(layoutParams);
                setContentView(toolBar);
            } else {
                setContentView(contentView);
            }
            onBindContent(contentView);
            onSetupComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSetupComplete() {

    }

    @Override
    public void onDestroy() {
        // Teardown reaches only content views that implement Destroyable.
        if (contentView instanceof Destroyable) {
            ((Destroyable) contentView).onDestroy();
        }
    }

    @Override
    public void show() {
        // Registration follows super.show, so a show that throws never reaches DialogManager.
        super.show();
        DialogManager.getInstance().addDialog(this.context, this);
    }


    private void showSafely() {
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener runs before dismiss, so it can still read the dialog's views. The dialog closes
     * whether or not a listener is set.
     */
    public void notifyPositive(View view) {

        if (positiveListener != null) {
            positiveListener.onClick(view, this);
        }
        dismiss();
    }

    public void notifyNegative(View view) {
        if (negativeListener != null) {
            negativeListener.onClick(view, this);
        }
        dismiss();
    }

    public static void dismissSafely(BaseDialog baseDialog) {
        if (baseDialog != null) {
            baseDialog.dismiss();
        }
    }

    public void post(Runnable runnable) {
        ThreadUtil.post(handler, runnable);
    }
}
