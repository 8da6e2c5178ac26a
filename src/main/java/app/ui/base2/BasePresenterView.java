/*
 * A FrameLayout that builds its presenter in the constructor and wires in itself as model, a
 * main-looper handler and the host activity, then calls onReload; loadData hands off to the
 * presenter's loadIfNeeded.
 */
package app.ui.base2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import app.photo.PhotoListView;
import app.presenter.base.BaseListPresenter;

public abstract class BasePresenterView<Presenter extends BaseListPresenter> extends FrameLayout implements PhotoListView {

    public Context context;
    public Presenter presenter;
    public Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * context must be an Activity or the cast throws ClassCastException. createPresenter runs
     * before subclass field initializers do.
     */
    public BasePresenterView(Context context) {
        super(context);
        this.context = context;
        presenter = createPresenter();
        presenter.setModel(this);
        presenter.setHandler(uiHandler);
        presenter.setActivity((Activity) context);
        presenter.onReload();
    }

    public abstract Presenter createPresenter();

    public void loadData() {
        presenter.loadIfNeeded();
    }
}
