/*
 * A page with an empty placeholder view that starts auth login from loadContent using request code
 * 1001. On an OK result with data it restores the session from the extras and closes the host
 * activity. If starting login throws, it shows a failure toast and closes.
 */
package app.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import app.dialog2.ArchiveLog;
import app.login.LoginManager;
import app.entity.PageRequest;
import app.ui.base2.BasePage;
import app.util.ToastUtil;

public class LoginFragment extends BasePage<View> {

    public static void start(Activity activity, int requestCode) {
        PageRequest request = new PageRequest();
        request.className = LoginFragment.class.getName();
        request.requestCode = requestCode;
        BasePage.launchForResult(activity, request);
    }

    @Override
    public View createView(Activity activity, LayoutInflater layoutInflater) {
        return new View(activity);
    }

    @Override
    public void loadContent() {
        super.loadContent();
        try {
            // Uses 1001, the code onActivityResult checks.
            LoginManager.startAuthLogin(activity, 1001);
        } catch (Exception e) {
            e.printStackTrace();
            // Closing after the toast keeps a blank page from staying on screen.
            ToastUtil.getInstance().show("登录失败,请重试。若重试多次都失败，请下载安装示例应用最新版~");
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArchiveLog.log("login", requestCode, resultCode, String.valueOf(data));
        // Other request codes, cancelled results and null data leave the page open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                LoginManager.getInstance().restoreSession(data.getExtras());
                activity.finish();
            }
        }
    }
}
