/*
 * Defines the base for pages hosted by one of two host activities, with static helpers that pack a
 * PageRequest into an intent for the host matching the current orientation. The host forwards its
 * lifecycle, result, permission, back and configuration calls to the matching methods here.
 * Subclasses override the empty hooks they need. The request field is replaced whenever a new
 * intent carries extras.
 */
package app.ui.base2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrivia.tool.app.BaseActivity;
import com.ralrivia.tool.app.BaseLandScapeActivity;

import app.entity.PageRequest;

/**
 * A page shown by the page host activity. The host creates it from its request, then calls, in
 * order: onCreate (which hands the request to onBundleReady), onInit, createView, onViewCreated,
 * initData (which loads the content once) and onPostCreate (which refreshes the data). A new intent
 * refreshes it again with the new request.
 */
public abstract class BasePage<V extends View> {
    /**
     * Set by the host through attachActivity; null until then.
     */
    public Activity activity;
    public PageRequest request;
    public Handler handler;

    /**
     * Shows the page in the page host, in landscape when the screen is.
     */
    public static void launch(Context context, PageRequest request) {
        Intent intent = hostIntent(context, request);
        // Outside an activity there is no task to join, so the new-task flag is needed for
        // startActivity to work.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity, PageRequest request) {
        // The page's request code is passed as the activity request code, so the result returns to
        // the launching activity under that code.
        activity.startActivityForResult(hostIntent(activity, request), request.requestCode);
    }

    private static Intent hostIntent(Context context, PageRequest request) {
        // The orientation is read once at launch; a later rotation does not switch the host class.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent(context, landscape ? BaseLandScapeActivity.class : BaseActivity.class);
        // The request travels as intent extras; onNewIntent reads them back with
        // PageRequest.readFrom.
        intent.putExtras(request.toExtras());
        return intent;
    }

    public abstract V createView(Activity activity, LayoutInflater layoutInflater);

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setRequest(PageRequest request) {
        this.request = request;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        // Uses whatever request was set before onCreate; the host must call setRequest first.
        onBundleReady(request);
    }

    public void onInit() {
    }

    public void onViewCreated() {
    }

    public void initData() {
        loadContent();
    }

    public void onPostCreate() {
        refreshData();
    }

    /**
     * The request has arrived or changed.
     */
    public void onBundleReady(PageRequest request) {
    }

    /**
     * Loads what the page shows, once.
     */
    public void loadContent() {
    }

    /**
     * Brings the page up to date with its request.
     */
    public void refreshData() {
    }

    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras the intent is ignored and the old request stays.
        if (extras != null) {
            PageRequest newRequest = new PageRequest();
            newRequest.readFrom(extras);
            setRequest(newRequest);
            onBundleReady(newRequest);
            // Only refreshData runs again; loadContent is not repeated for a new request.
            refreshData();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * True when the page handled back itself.
     */
    public boolean onBackPressed() {
        // False lets the host carry on with its normal back handling.
        return false;
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
