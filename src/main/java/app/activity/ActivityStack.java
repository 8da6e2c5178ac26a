/*
 * Tracks the app's activities through the lifecycle callbacks it receives. It keeps them in
 * creation order in a list and holds the last resumed one as the current activity. Resume and
 * pause are forwarded to the string, status bar and floating-window helpers, and destruction also
 * dismisses that activity's dialogs. Other code reads the newest activity as a context, finishes
 * them all at once, or relaunches the app from the current activity. getInstance hands out one
 * shared instance.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog2.DialogManager;
import app.floating.FloatingManager;
import app.resource.StringResources;
import app.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /**
     * Appended in onActivityCreated, so the last element is the most recently created activity
     * still tracked; getContext relies on this order.
     */
    private List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;

    private volatile static ActivityStack INSTANCE;

    private ActivityStack() {
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads once assigned.
     */
    public final static ActivityStack getInstance() {
        if (INSTANCE == null) synchronized (ActivityStack.class) {
            if (INSTANCE == null) INSTANCE = new ActivityStack();
        }
        return INSTANCE;
    }

    /**
     * Needs a live current activity to fire the launch intent; with none, or one that is
     * finishing, nothing happens. After the launcher intent is started with a cleared task, the
     * process is killed so the relaunch runs in a fresh process.
     */
    private void restartApp() {
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        Intent intent = currentActivity.getPackageManager()
                .getLaunchIntentForPackage(currentActivity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        currentActivity.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public void finishAll() {
        try {
            // Removing through the iterator avoids ConcurrentModificationException; finish() only
            // schedules destruction, so onActivityDestroyed later removes an element that is
            // already gone.
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                iterator.remove();
                activity.finish();
            }
            activities.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Falls back to the application object when no activity is tracked, for example before the
     * first onActivityCreated.
     */
    public Context getContext() {
        Context context = ToolApplication.mApplication;
        try {
            if (activities.isEmpty()) {
                return context;
            }
            return activities.get(activities.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * The restart is posted to the main thread on every call, whatever the flag says.
     */
    public void restartAppDelayed(boolean immediate) {
        Runnable runnable = this::restartApp;
        ToolApplication.mApplication.runOnMainThread(runnable);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on resume rather than on create, so currentActivity is the one in the foreground.
        currentActivity = activity;
        StringResources.getInstance().reload();
        StatusBarHelper.getInstance().apply(activity);
        FloatingManager.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        FloatingManager.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the destroyed activity is the current one, so a background activity's
        // destruction keeps the foreground reference.
        if (activity.equals(currentActivity)) {
            currentActivity = null;
        }
        activities.remove(activity);
        DialogManager.getInstance().dismissAllFor(activity);
        FloatingManager.getInstance().onActivityDestroyed(activity);
    }
}
