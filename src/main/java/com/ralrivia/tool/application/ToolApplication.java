/*
 * Sets up the app process and hosts page objects for activities. onCreate starts event logging,
 * loads the default SharedPreferences, registers a header action on the shared HTTP client and
 * then fetches config. attachApplication runs the same setup on a hand-built instance bound to
 * another Application's context. The static onActivityCreate loads a BasePage class named in the
 * intent extras, drives its creation steps and sets its view as the activity's content. The other
 * static methods forward each activity lifecycle callback to that page, and the rest check
 * installed packages, the version code, layout direction and config-driven restart.
 */
package com.ralrivia.tool.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.ralrivia.tool.app.BaseActivity;
import com.ralrivia.tool.bean.request.HttpClientInst;

import app.activity.ActivityStack;
import app.base.BaseApplication;
import app.lib.core.helper.AppLauncher;
import app.tool.core.utils.BrowserUtils;
import app.config2.ConfigManager;
import app.login.LoginManager;
import app.net.callback.RequestHeaders;
import app.entity.PageRequest;
import app.resource.StringResources;
import app.ui.base2.BasePage;
import app.util.EventLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolApplication extends BaseApplication {

    /**
     * Set by the constructor, so it points to the most recently built instance, including one made
     * by attachApplication.
     */
    public static ToolApplication mApplication;

    public static ToolApplication attachApplication(Application application) {
        ToolApplication toolApplication = new ToolApplication();
        // attachBaseContext must come first, because onCreate uses this instance as a Context for
        // EventLogger, PreferenceManager and the header action.
        toolApplication.attachBaseContext(application);
        toolApplication.onCreate();
        return toolApplication;
    }

    public static ToolApplication getIns() {
        return mApplication;
    }

    public ToolApplication() {
        mApplication = this;
    }

    public void openAppStore(Context context) {
        if (isMarketInstalled()) {
            AppLauncher.launchApp(context, StringResources.getInstance().getStrings().mTextMarketPkg);
        } else {
            BrowserUtils.openUrl(context, ConfigManager.getInstance().getConfig().goCcplayUrl);
        }
    }

    /**
     * Null until onCreate assigns the default SharedPreferences.
     */
    public SharedPreferences preferences = null;

    public static BasePage onActivityCreate(Activity activity, Handler handler, Intent intent) {
        BasePage basePage = null;
        try {
            // The page class name and request data come from the intent's extras; a null intent,
            // an unknown class or a class without a public no-argument constructor all end in the
            // catch below.
            PageRequest pageRequest = new PageRequest();
            pageRequest.readFrom(intent.getExtras());
            basePage = (BasePage) BaseActivity.class.getClassLoader().loadClass(pageRequest.className).newInstance();
            // Handler, request and activity are set before the page's onCreate so it can use them,
            // and the view is built only after onInit.
            basePage.setHandler(handler);
            basePage.setRequest(pageRequest);
            basePage.attachActivity(activity);
            basePage.onCreate();
            basePage.onInit();
            View contentView = basePage.createView(activity, activity.getLayoutInflater());
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The view fills the window in both directions; onViewCreated, initData and
            // onPostCreate run only after it is the content view.
            activity.setContentView(contentView);
            basePage.onViewCreated();
            basePage.initData();
            basePage.onPostCreate();
        } catch (Exception e) {
            // Any failing step returns null, even after setContentView has shown the page's view,
            // so callers must check for null before using the helpers below.
            e.printStackTrace();
            return null;
        }
        return basePage;
    }

    /**
     * The forwarding helpers do no null check; passing the null from a failed onActivityCreate
     * throws NullPointerException.
     */
    public static void onActivityResult(BasePage basePage, int requestCode, int resultCode, Intent data) {
        basePage.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean onBackPressed(BasePage basePage) {
        return basePage.onBackPressed();
    }

    public static void onConfigurationChanged(BasePage basePage, Configuration configuration) {
        basePage.onConfigurationChanged(configuration);
    }

    public static void onDestroy(BasePage basePage) {
        // Teardown goes view, page, then detach, the reverse of creation, where the activity was
        // attached first.
        basePage.onDestroyView();
        basePage.onDestroy();
        basePage.onDetach();
    }

    public static void onNewIntent(BasePage basePage, Intent intent) {
        basePage.onNewIntent(intent);
    }

    public static void onPause(BasePage basePage) {
        basePage.onPause();
    }

    public static void onRequestPermissionsResult(BasePage basePage,
                                                  int requestCode, String[] permissions, int[] grantResults) {
        basePage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onResume(BasePage basePage) {
        basePage.onResume();
    }

    public static void onStart(BasePage basePage) {
        basePage.onStart();
    }

    public static void onStop(BasePage basePage) {
        basePage.onStop();
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public boolean isTestMode() {
        return false;
    }


    public void restartIfNeeded(boolean forceRestart) {
        // Restarts only when the fetched config asks for it; forceRestart is passed through
        // unchanged.
        if (ConfigManager.getInstance().getConfig().needRestart) {
            ActivityStack.getInstance().restartAppDelayed(forceRestart);
        }
    }

    public boolean isVersionSupported(int lowestVersionCode) {
        // Zero means no minimum. Example: with versionCode 120, a minimum of 100 returns true and
        // 130 returns false.
        if (lowestVersionCode == 0) {
            return true;
        }
        return lowestVersionCode <= versionCode;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void onLogout(String userId) {

    }

    public void onLoginStateChanged(String userId) {

    }

    public boolean isMarketInstalled() {
        return isPackageInstalled(StringResources.getInstance().getStrings().mTextMarketPkg);
    }

    public boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, and any exception is taken
            // to mean not installed.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventLogger.init(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The action adds X-Client-User only when a user id is present, as a JSON object like
        // {"authorization_token": token}; if put throws, the header is still added with the object
        // as it stands. The common request headers are added whether or not a user is logged in.
        HttpClientInst.getIns().setOnAddHeaderAction(builder -> {
            if (LoginManager.getInstance().hasUserId()) {
                JSONObject xClientUser = new JSONObject();
                try {
                    xClientUser.put("authorization_token", LoginManager.getInstance().getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.addHeader("X-Client-User", xClientUser.toString());
            }
            RequestHeaders.addRequestHeaders(mApplication, builder);
        });
        ConfigManager.getInstance().fetchConfig();
    }

    public void onAppReady() {

    }
}
