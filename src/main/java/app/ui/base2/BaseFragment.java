/*
 * A base fragment that builds its root view once through createView and hands the same view back
 * on later onCreateView calls. It tracks pause and resume in state and runs onLoad only when a
 * view exists and loaded is true. Call order is onAttach storing the activity, onCreate copying
 * the arguments into bundle, onCreateView building or reattaching rootView, then onActivityCreated
 * trying the first load. ensureLoaded or markLoaded set loaded and try again. Child-fragment
 * transactions go through a chain of commit fallbacks, and main-thread posts use uiHandler, which
 * onDestroy passes to ThreadUtil.removeAll.
 */
package app.ui.base2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralrivia.tool.application.ToolApplication;

import app.model.base.BaseModel;
import app.dialog2.ArchiveLog;
import app.util.KeyboardUtils;
import app.util.ThreadUtil;
import app.view.PageState;

/**
 * V is the view type createView returns; rootView is cast to V when passed to onViewReady.
 */
public abstract class BaseFragment<V extends View> extends Fragment implements BaseModel {
    /**
     * Set only when onCreateView finds it null, so one instance keeps one view for its whole life.
     */
    public View rootView = null;

    /**
     * Gate for onLoad together with rootView; set only by ensureLoaded and markLoaded and never
     * reset in this class.
     */
    public boolean loaded = false;

    /**
     * Null until onAttach, so finishHost, showChild and addChild need the fragment attached.
     */
    public Activity activity = null;

    public Handler uiHandler = new Handler(Looper.getMainLooper());

    public LayoutInflater layoutInflater;

    /**
     * Starts as IDE. Example: the first onResume goes IDE to RESUME without onResumed; after
     * onPause sets PAUSE, the next onResume calls onResumed.
     */
    public PageState state = PageState.IDE;

    public Bundle bundle;

    /**
     * Gives every instance a non-null arguments Bundle, which onCreate's log call and
     * mergeIntentExtras read.
     */
    public BaseFragment() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * Returns false here and is not read anywhere in this class.
     */
    public boolean shouldLazyLoad() {
        return false;
    }

    public abstract V createView(Activity activity, LayoutInflater layoutInflater);

    public void onResumed() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArchiveLog.log("xxxxxxxxxxxx, onCreate1", getArguments().toString());
        // bundle and the arguments are then the same Bundle object, so mergeIntentExtras writes
        // show up through bundle too.
        setBundle(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored on every call, including when the cached view is reused.
        layoutInflater = inflater;
        try {
            // Reuse the cached view, detaching it from its previous parent
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            } else {
                // Uses the activity from onAttach and getLayoutInflater(), not the inflater passed
                // in.
                rootView = createView(activity, getLayoutInflater());
                ArchiveLog.log("xxxxxxxxxxxx, onCreateView", getArguments().toString());
                // onInflated then onViewReady run only when the view is first built; a reused view
                // skips both.
                onInflated(inflater, rootView);
                onViewReady((V) rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    public void onReady() {
    }

    public final void dispatchResume() {
        if (PageState.RESUME.equals(state)) {
            onResumed();
        }
    }

    public void onInflated(LayoutInflater inflater, View rootView) {
    }

    public void onViewReady(V rootView) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onLoad runs here only if loaded was already set; otherwise it waits for ensureLoaded or
        // markLoaded.
        tryLoad();
    }

    public void tryLoad() {
        if (rootView != null && loaded) {
            onLoad();
        }
    }

    public void onLoad() {
    }

    public void releaseListener() {
        KeyboardUtils.getInstance().hideKeyboard(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtil.removeAll(uiHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // PAUSE is recorded first so the next onResume knows it is coming back from a pause.
        state = PageState.PAUSE;
        KeyboardUtils.getInstance().hideKeyboard(activity);
        ToolApplication.mApplication.onLoginStateChanged(getPageId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before state is overwritten; otherwise every resume would look like a plain first
        // resume.
        boolean isFromPaused = PageState.PAUSE.equals(state);
        state = PageState.RESUME;
        if (isFromPaused) {
            dispatchResume();
        }
        // The page id goes to the application on every resume, including the first.
        ToolApplication.mApplication.onLogout(getPageId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void finishHost() {
        activity.finish();
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Skipped while the host activity is finishing; the commit uses the fallback chain.
     */
    public void showChild(Fragment fragment) {
        if (!activity.isFinishing()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.show(fragment);
            commitSafely(transaction);
        }
    }

    /**
     * Does nothing for a null fragment, one already added, or a finishing host.
     */
    public void addChild(int viewId, Fragment fragment) {
        if (fragment != null && !fragment.isAdded()) {
            if (!activity.isFinishing()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(viewId, fragment);
                commitSafely(transaction);
            }
        }
    }

    /**
     * Unlike show and add, the hide is committed at once through commitNowSafely, and the host
     * state is not checked.
     */
    public void hideChild(Fragment fragment) {
        if (fragment != null && fragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragment);
            commitNowSafely(transaction);

        }
    }

    /**
     * Tries commit, then commitAllowingStateLoss, then commitNowAllowingStateLoss; commit throws
     * IllegalStateException once state is saved, and the last failure is only printed.
     */
    public static void commitSafely(FragmentTransaction transaction) {
        try {
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            commitSafelyAllowingStateLoss(transaction);
        }
    }

    public static void commitSafelyAllowingStateLoss(FragmentTransaction transaction) {
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            commitNowSafely(transaction);
        }
    }

    public static void commitNowSafely(FragmentTransaction transaction) {
        try {
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postOnUi(Runnable runnable) {
        ThreadUtil.runOnHandler(uiHandler, runnable);
    }

    /**
     * Unchecked cast to the type the caller assigns to; a wrong type fails at that assignment, and
     * a null rootView throws NullPointerException.
     */
    public <TView extends View> TView findView(int id) {
        return (TView) rootView.findViewById(id);
    }

    public boolean isPaused() {
        return PageState.PAUSE.equals(state);
    }

    /**
     * Copies intent extras into the arguments and overwrites matching keys; a failure is only
     * printed.
     */
    public void mergeIntentExtras(Intent intent) {
        try {
            if (intent != null && intent.getExtras() != null && getArguments() != null) {
                getArguments().putAll(intent.getExtras());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls tryLoad only on the first call, while markLoaded calls it every time, so repeated
     * markLoaded calls can run onLoad again.
     */
    public void ensureLoaded() {
        if (!loaded) {
            loaded = true;
            tryLoad();
        }
    }

    public void markLoaded() {
        if (!loaded) {
            loaded = true;
        }
        tryLoad();
    }

    public abstract String getPageId();
}
