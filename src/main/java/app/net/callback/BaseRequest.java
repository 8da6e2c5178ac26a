/*
 * Base of every request: holds the optional owning activity, the result callback and the silent
 * flag, with setters that return the request for chaining.
 */
package app.net.callback;

import android.app.Activity;

import app.util.ActivityUtil;

import java.lang.ref.WeakReference;

public abstract class BaseRequest<T> {

    /**
     * Weak, so a pending request does not keep a destroyed activity in memory; null means the
     * request is not tied to any activity.
     */
    public WeakReference<Activity> activityRef;
    public ResponseCallback<T> callback;
    public boolean silent;

    public boolean isActivityAlive() {
        return activityRef != null && activityRef.get() != null && ActivityUtil.isAlive(activityRef.get());
    }

    public abstract void start();

    public BaseRequest setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public BaseRequest setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        return this;
    }

    public BaseRequest setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
        return this;
    }
}
