/*
 * Hosts one BaseFragment chosen at runtime. onCreate reads the "f_class" extra, builds that class
 * with the whole extras bundle as its arguments and adds it over the activity's content root. The
 * fragment is kept in currentFragment, and activity results, permission results, new intents and
 * back presses are routed to it. lifecycleState records pause and resume so that onResume can tell
 * a return from pause apart from the first resume. onCreate creates a Handler, and onDestroy
 * passes it to ThreadUtil.removeAll.
 */
package com.ralrivia.tool.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.LoadingDialog;
import app.dialog2.ArchiveLog;
import app.dialog2.DialogManager;
import app.ui.base2.BaseFragment;
import app.util.KeyboardUtils;
import app.util.ThreadUtil;
import app.view.PageState;

public class BaseNewActivity extends FragmentActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    public Activity activity;

    /**
     * Null until onCreate finds a non-empty "f_class" extra; every forwarding method below checks
     * for null, so without a fragment the activity just skips forwarding.
     */
    public BaseFragment currentFragment = null;

    /**
     * Starts as IDE, becomes PAUSE in onPause and RESUME in onResume; only onResume reads it, and
     * only to test for PAUSE.
     */
    public PageState lifecycleState = PageState.IDE;

    public Handler handler;

    /**
     * Returns null for any context that is not a BaseNewActivity, and for one whose onCreate has
     * not yet created the handler or returned early on a null intent.
     */
    public static Handler getHandler(Context context) {
        Handler handler = null;
        if (context instanceof BaseNewActivity) {
            handler = ((BaseNewActivity) context).handler;
        }
        return handler;
    }

    /**
     * onCreate passes this result to onHandleExtras and also searches it for "f_class", so an
     * override changes which fragment is built and which arguments it gets.
     */
    public Bundle getIntentExtras(Intent intent) {
        return intent.getExtras();
    }

    /**
     * Reads from getIntent(), which onNewIntent below never replaces, so the launch intent's value
     * is kept; the result is null when the extra is absent and stays "" only if the lookup throws.
     */
    public String getFragmentClassName() {
        String result = "";
        try {
            result = getIntent().getStringExtra("f_class");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void finish() {
        super.finish();
    }

    public boolean isBackHandled() {
        return true;
    }

    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The fragment sees the result before the superclass dispatch runs.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is never called: the activity finishes only when there is no
        // fragment or its shouldLazyLoad() returns false, and otherwise the press does nothing
        // here.
        if (currentFragment == null || !currentFragment.shouldLazyLoad()) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Extras are handed over before super.onCreate() runs
        Bundle bundle = getIntentExtras(intent);
        onHandleExtras(bundle);
        super.onCreate(savedInstanceState);
        // Created after super.onCreate(), so getHandler returns null to any caller earlier in
        // creation.
        handler = new Handler();
        if (bundle != null) {
            String fragmentClsName = bundle.getString("f_class");
            if (!TextUtils.isEmpty(fragmentClsName)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager
                        .beginTransaction();
                // Fragment.instantiate builds the named class through its no-argument constructor
                // and sets the whole extras bundle as its arguments; the cast throws
                // ClassCastException if the class is not a BaseFragment.
                currentFragment = (BaseFragment) Fragment.instantiate(this, fragmentClsName, bundle);
                currentFragment.ensureLoaded();
                // android.R.id.content is the activity's root content container, so the fragment
                // fills the window without this activity setting a layout.
                transaction.add(android.R.id.content, currentFragment);
                BaseFragment.commitSafely(transaction);
            }
        }
    }

    public void onHandleExtras(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtil.removeAll(handler);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // Does not call super, so no instance state is saved
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent does not call setIntent, so new extras reach the fragment only through
        // mergeIntentExtras, and only when the intent has extras and a fragment exists.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && currentFragment != null) {
                currentFragment.mergeIntentExtras(intent);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ArchiveLog.log(TAG, "onPause", this);
        DialogManager.getInstance().dismissByType(activity, LoadingDialog.class);
        KeyboardUtils.getInstance().hideKeyboard(this);
        lifecycleState = PageState.PAUSE;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Unlike onActivityResult, the superclass handles the result before the fragment does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ArchiveLog.log(TAG, "onResume", this);
        DialogManager.getInstance().dismissByType(activity, LoadingDialog.class);
        // On the first resume after onCreate the state is still IDE, so onRestoreFromPause runs
        // only when the activity returns after onPause; the state becomes RESUME either way.
        if (PageState.PAUSE.equals(lifecycleState)) {
            onRestoreFromPause();
        }
        lifecycleState = PageState.RESUME;
    }

    public void onRestoreFromPause() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
