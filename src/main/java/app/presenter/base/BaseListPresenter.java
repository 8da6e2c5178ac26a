/*
 * Base presenter for list screens: tracks display and loading flags read from the arguments
 * bundle, and keeps the requests it starts so they can be silenced when the presenter detaches.
 * reload marks a reload and calls loadIfNeeded, which PagedPresenter turns into a page-one load.
 */
package app.presenter.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;

import app.model.base.BaseModel;
import app.net.callback.BaseRequest;
import app.net.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表Presenter
 *
 *
 */
public class BaseListPresenter<IModelImp extends BaseModel> extends BasePresenter<IModelImp> implements BaseModel {

    public static final int FLAG_ALBUM = 0x20;
    public static final String PICTURE_CAMERA_TAG = "picture_camera";
    public static final int FLAG_PREVIEW = 0x40;
    public static final int MODE_SINGLE = 1;
    public static final int MAX_SELECT_COUNT = 8;
    public static final int RETRY_COUNT = 3;

    public static final int PAGE_SIZE = 16;

    /**
     * Set by reload; PagedPresenter clears it when a load succeeds or fails and passes it to the
     * model with each page.
     */
    public boolean reloading = false;
    public boolean loading = false;
    public boolean paused = false;
    public boolean readyFlag = false;
    public boolean hasTitle = true;
    public boolean hasLoading = true;
    public boolean emptyViewShown = false;
    /**
     * Requests started through addTask; cancelTasks empties it.
     */
    public List<BaseRequest> tasks = new ArrayList<>();
    public boolean titleLinear = true;

    public Resources getResources() {
        return activity.getResources();
    }

    public boolean getHasLoading() {
        return hasLoading;
    }

    public boolean getEmptyViewShown() {
        return emptyViewShown;
    }

    public boolean getReloading() {
        return reloading;
    }

    public boolean getTitleLinear() {
        return titleLinear;
    }

    /**
     * Activity and callback are attached before start so the request has them when it runs; the
     * request is then tracked for cancelTasks.
     */
    public void addTask(BaseRequest request, ResponseCallback callback) {
        request.setActivity(activity);
        request.setCallback(callback);
        tasks.add(request);
        request.start();
    }

    /**
     * Only flags each request silent and forgets it; nothing here stops a request that is already
     * running.
     */
    public void cancelTasks() {
        if (tasks != null) {
            for (BaseRequest task : tasks) {
                task.setSilent(true);
            }
            tasks.clear();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setHasLoading(boolean hasLoading) {
        this.hasLoading = hasLoading;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public void reload() {
        reloading = true;
        loadIfNeeded();
    }

    @Override
    public void setArguments(Bundle arguments) {
        // The superclass stores the bundle and sets its class loader, so a null bundle throws
        // there.
        super.setArguments(arguments);
        // &= lets has_title only turn the title off. A missing key reads as true, like the other
        // flags, so hasTitle keeps its value. If hasTitle is already false, it stays false.
        hasTitle &= arguments.getBoolean("has_title", true);
        titleLinear = arguments.getBoolean("title_linear", true);
        hasLoading = arguments.getBoolean("has_loading", true);
    }


    public void handleMessage(Message msg) {

    }

    @Override
    public void onDetach() {
        // The base onDetach drops the handler and sets destroyed before the outstanding requests
        // are silenced.
        super.onDetach();
        cancelTasks();
    }
}
