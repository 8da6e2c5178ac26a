/*
 * Circle-styled button whose label shows login or logout according to its selected flag. It starts
 * selected when LoginManager already has a user id and registers with StateDispatcher as a load
 * callback. It turns selected on load complete and unselected on reset. The overridden setSelected
 * is the single place that swaps the label, so every state change goes through it.
 */
package ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.cache.state.StateDispatcher;
import app.loading.LoadCallback;
import app.login.LoginManager;
import app.resource.StringResources;

import app.util.ColorResources;
import app.util.DensityUtil;

/**
 * 登入按钮
 */
public class LoginButton extends RoundedView implements LoadCallback {

    public LoginButton(Context context) {
        super(context);
        setTextSize(10);
        setCircle(true);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Pressed and selected share one fill color.
        setColorStateList(new ColorStateList(
                new int[][]{ColorResources.STATE_PRESSED, ColorResources.STATE_SELECTED},
                new int[]{0xFFF57E50, 0xFFF57E50}));
        int horizontalPadding = DensityUtil.getInstance().dp(11);
        setPaddingRelative(horizontalPadding, 0, horizontalPadding, 0);
        // Stays registered until onDetachedFromWindow removes it.
        StateDispatcher.getInstance().add(this);
        setSelected(LoginManager.getInstance().hasUserId());
    }

    /**
     * 创建并添加到父容器
     */
    public static LoginButton createAndAdd(Context context, FrameLayout parent) {
        LoginButton loginButton = new LoginButton(context);
        // Width wraps the label and height fills the parent.
        parent.addView(loginButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return loginButton;
    }

    @Override
    public void onLoadComplete() {
        setSelected(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StateDispatcher.getInstance().remove(this);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected means a user id is present, so the button offers logout.
        if (selected) {
            setText(StringResources.getInstance().getStrings().mTextLogout);
        } else {
            setText(StringResources.getInstance().getStrings().mTextLogin);
        }
        super.setSelected(selected);
    }

    @Override
    public void onLoadReset() {
        setSelected(false);
    }
}
