/*
 * Keeps the signed-in user's id and token in a process-wide singleton. It loads them from the
 * application's preferences when created and writes them back whenever they change. requestLogin
 * either shows a dialog with an install link when the login app's package is missing, or starts
 * LoginFragment. restoreSession takes the id and token from a Bundle, marks the login complete
 * when an id is present and notifies StateDispatcher. logout clears the session and sends
 * StateDispatcher the reset signal.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.ralrivia.tool.application.ToolApplication;

import app.dialog.MessageDialog;
import app.ui.page.LoginFragment;
import app.dialog2.ArchiveLog;
import app.config2.ConfigManager;
import app.cache.state.StateDispatcher;
import app.resource.StringResources;
import app.util.EventLogger;
import app.tool.core.utils.PackageUtils;
import app.util.ToastUtil;
import app.tool.core.utils.BrowserUtils;

/**
 * 账号登录管理器
 */
public class LoginManager {

    public final static int REQUEST_CODE_LOGIN = 1001;

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static LoginManager instance;

    private final static String APP_ID = "YOUR_CCPLAY_APP_ID";

    /**
     * Sent as sdkVersionCode in the authorization URI that startAuthLogin builds.
     */
    private final static int SDK_VERSION_CODE = 1102;

    // 偏好设置中的键
    private final static String KEY_USER_ID = "userId";
    private final static String KEY_USER_NAME = "userName";
    /**
     * These keys name both the stored preference entries and the Bundle entries that
     * restoreSession reads, so changing one changes both formats.
     */
    private final static String KEY_TOKEN = "token";

    // 用户ID
    private String userId;

    /**
     * The empty string, not null, means no session. The constructor, logout and restoreSession all
     * fall back to "".
     */
    private String token;

    // 是否已完成登录
    private boolean loginCompleted;

    /**
     * loginCompleted starts false even when a stored user id is loaded; only restoreSession sets
     * it to true.
     */
    private LoginManager() {
        this.userId = ToolApplication.mApplication.getPreferences().getString(KEY_USER_ID, "");
        this.token = ToolApplication.getIns().getPreferences().getString(KEY_TOKEN, "");
    }

    /**
     * Double-checked locking. The unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from creating two instances.
     */
    public static final LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an authorization deep link carrying the app id, this app's display name, its package
     * name and the SDK version code. It then starts an explicit activity in the login app's
     * package for a result. If that activity is not installed, startActivityForResult throws, and
     * the exception reaches the caller.
     */
    public static void startAuthLogin(Activity context, int requestCode) throws Exception {
        Intent intent = new Intent();
        intent.setClassName("com.lion.market", "com.lion.market.app.login.auth.AuthAccountAuthorizationActivity");
        String gameName = PackageUtils.getAppName(PackageUtils.getPackageInfo(ToolApplication.getIns().getPackageName()));
        String packageName = context.getPackageName();
        int sdkVersionCode = SDK_VERSION_CODE;
        String appId = APP_ID;
        String uri = "ccplayauth://ccplay.cc/accountAuthorization?appId=" + appId + "&gameName=" + gameName + "&packageName=" + packageName + "&sdkVersionCode=" + sdkVersionCode;
        ArchiveLog.log("AuthorizedLoginHelper", "Login", "accountAuthLogin", "uri:" + uri);
        intent.setData(Uri.parse(uri));
        context.startActivityForResult(intent, requestCode);
    }

    private void saveSession() {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // this does not block the calling thread.
        Editor edit = ToolApplication.getIns().getPreferences().edit();
        edit.putString(KEY_USER_ID, userId)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    /**
     * 请求登录；未安装 com.lion.market 时弹出提示对话框
     */
    public void requestLogin(Activity activity, int requestCode) {
        String ccPlayPkgName = "com.lion.market";
        // A null package info is treated as the login app not being installed.
        if (PackageUtils.getPackageInfo(ccPlayPkgName) == null) {
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
            messageDialog.setPositiveText(StringResources.getInstance().getStrings().mTextGoSearch);
            messageDialog.setNegativeText(StringResources.getInstance().getStrings().mTextClose);
            messageDialog.setNegativeListener2((view, dialog) -> dialog.dismiss());
            // The positive button logs an event and opens the URL from the current config in a
            // browser.
            messageDialog.setPositiveListener2((view, dialog) -> {
                EventLogger.log("去搜索_登录");
                BrowserUtils.openUrl(
                        activity,
                        ConfigManager.getInstance().getConfig().goCcplayUrl);
            });
            // The message text is HTML from the config, rendered through Html.fromHtml.
            messageDialog.setMessage(Html.fromHtml(ConfigManager.getInstance().getConfig().installerTips));
            messageDialog.show();
        } else {
            ToastUtil.getInstance().show("正在唤起虫虫助手~");
            LoginFragment.start(activity, requestCode);
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /**
     * True for any non-empty id, even before login completes. A stored id survives a restart,
     * while loginCompleted does not.
     */
    public boolean hasUserId() {
        return !TextUtils.isEmpty(userId);
    }

    public boolean isLoginCompleted() {
        return loginCompleted;
    }

    /**
     * The fields are cleared before StateDispatcher is notified, so code that reads this manager
     * during onLoadReset sees empty values. saveSession then stores those empty values.
     */
    public void logout() {
        userId = "";
        token = "";
        loginCompleted = false;
        StateDispatcher.getInstance().onLoadReset();
        saveSession();
    }

    /**
     * A missing key gives "". With an empty user id, loginCompleted becomes false, no completion
     * event or toast fires, and the empty values still overwrite the stored session.
     */
    public void restoreSession(Bundle data) {
        this.userId = data.getString(KEY_USER_ID, "");
        this.token = data.getString(KEY_TOKEN, "");
        loginCompleted = !TextUtils.isEmpty(userId);
        if (!TextUtils.isEmpty(userId)) {
            StateDispatcher.getInstance().onLoadComplete();
            ToastUtil.getInstance().show("登录成功");
        }
        saveSession();
        onLoginFinished();
    }

    public void onLoginFinished() {

    }
}
