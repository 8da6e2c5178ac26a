/*
 * Builds a page view around a presenter and a rounded content panel. The constructor gets a
 * presenter from the subclass, connects it to this page, a main-thread handler and the host
 * Activity, and asks it to reload. It then creates the content container and passes it to
 * addContent. A close icon is drawn over the finished view and placed during layout. Touch
 * handling claims any gesture that starts on the icon and fires the close listener when the finger
 * is lifted there. lazyLoad starts the data load only once.
 */
package app.ui.catalog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.ralrivia.tool.application.ToolApplication;

import app.presenter.base.BaseListPresenter;
import app.model.base.BaseModel;
import app.resource.Dimens;
import app.resource.DrawableCache;
import app.resource.RoundedDrawable;
import app.ui.card.WatermarkLayout;
import app.ui.widget.StatusView;
import app.util.DensityUtil;
import app.util.Logger;

public abstract class BasePage<Presenter extends BaseListPresenter> extends StatusView implements BaseModel {
    private static final String TAG = BasePage.class.getSimpleName();
    /**
     * Set to true by lazyLoad after its first call, so loadData runs at most once through that
     * path.
     */
    public boolean hasLoaded;
    public boolean autoLoad = true;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Drawable closeIcon;
    public boolean showCloseButton = true;
    /**
     * Both the drawing bounds and the touch hit area of the close icon; onLayout recomputes it on
     * every layout pass.
     */
    public Rect closeRect = new Rect();
    public Rect bounds = new Rect();
    public int closeIconSize;
    public OnClickListener closeClickListener;
    public Context context;
    public WatermarkLayout contentContainer;
    public Presenter presenter;
    /**
     * True from an ACTION_DOWN inside closeRect until the matching ACTION_UP, so the whole gesture
     * goes to the close button.
     */
    private boolean pressed;

    public BasePage(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        closeIcon = DrawableCache.getInstance().getCloseDialogIcon();
        closeIconSize = DensityUtil.getInstance().dp(17);
        setPaddingRelative(0, DensityUtil.getInstance().dp(0), DensityUtil.getInstance().dp(0), 0);
        setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
        // Runs inside this constructor, before any subclass field initializer or constructor body
        // has run; a null result skips all presenter wiring.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.setModel(this);
            presenter.setHandler(mainHandler);
            // The context must be an Activity here, or the cast throws ClassCastException.
            presenter.setActivity((Activity) context);
            presenter.onReload();
        }
        initContentView(context);
    }

    public abstract Presenter createPresenter();

    private void initContentView(Context context) {
        contentContainer = new WatermarkLayout(context);
        addView(contentContainer, new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        contentContainer.setOrientation(VERTICAL);
        int padding = DensityUtil.getInstance().dp(13);
        int topPadding = DensityUtil.getInstance().dp(17);
        contentContainer.setPaddingRelative(padding, topPadding, padding, 0);
        contentContainer.setBackgroundDrawable(new RoundedDrawable(0xFF854630).withRadius(DensityUtil.getInstance().dp(8)));

        // The subclass fills the container while this constructor is still running.
        addContent(context, contentContainer);
    }

    public abstract void addContent(Context context, LinearLayout containerView);

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw so the icon is painted over the children.
        if (closeIcon != null && showCloseButton) {
            closeIcon.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (closeIcon != null) {
            // In RTL the icon sits flush at x 0. Otherwise it is inset from the right edge by
            // Dimens.spacing. For example, width 400, icon 40 and spacing 10 give left 350, right
            // 390, top 10 and bottom 50.
            if (ToolApplication.mApplication.isRtl()) {
                closeRect.left = 0;
                closeRect.right = closeIconSize;
            } else {
                closeRect.left = getWidth() - closeIconSize - Dimens.spacing;
                closeRect.right = getWidth() - Dimens.spacing;
            }
            closeRect.top = Dimens.spacing;
            closeRect.bottom = closeIconSize + Dimens.spacing;
            closeIcon.setBounds(closeRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closeIcon != null) {
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Returning true on a down inside the icon makes this view receive the rest of the
            // gesture.
            if (showCloseButton && action == MotionEvent.ACTION_DOWN) {
                pressed = (closeRect.contains(x, y));
                if (pressed) {
                    return true;
                }
            }
            // While pressed, every event is consumed. Only an ACTION_UP that is still inside the
            // icon calls the listener; an up outside just ends the press.
            if (pressed) {
                if (MotionEvent.ACTION_UP == action) {
                    if (closeRect.contains(x, y) && closeClickListener != null) {
                        closeClickListener.onClick(this);
                    }
                    pressed = false;
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCloseClickListener(OnClickListener listener) {

        this.closeClickListener = listener;
    }

    /**
     * Repeated calls are no-ops once hasLoaded is set.
     */
    public void lazyLoad() {
        Logger.debug(TAG, "lazyLoad", "mHasLoad", hasLoaded);
        if (!hasLoaded) {
            loadData();
        }
        hasLoaded = true;
    }

    /**
     * Delegates to the presenter returned by createPresenter.
     */
    public void loadData() {
        presenter.loadIfNeeded();
    }
}
