/*
 * Row or column of round tool buttons for a floating menu; each button passes its click to a
 * MainToolListener that is set after construction. The full constructor picks the orientation,
 * builds the buttons its flags select and registers the menu with ResetDispatcher as an
 * ArchiveReadyListener. onReady then hides the badge on the my-uploads button. The restart button
 * instead opens a confirmation dialog whose positive action restarts the app.
 */
package app.menu.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;

import app.activity.ActivityStack;
import app.archive2.ArchiveReadyListener;
import app.cache.dispatch.ResetDispatcher;
import app.config2.ConfigManager;
import app.dialog.MessageDialog;
import app.menu.callback.MainToolListener;
import app.menu.widget.item.MenuButton;
import app.resource.Dimens;
import app.resource.StringResources;
import app.util.DensityUtil;

public class MainToolMenu extends LinearLayout implements ArchiveReadyListener {
    private boolean vertical;

    /**
     * Builds no buttons, keeps LinearLayout's default horizontal orientation and registers with
     * nothing.
     */
    public MainToolMenu(Context context) {
        super(context);
    }

    public MainToolMenu(Context context, boolean vertical, boolean hasUpload, boolean hasTutorial, boolean hasRestart) {
        super(context);
        this.vertical = vertical;
        setOrientation(vertical ? VERTICAL : HORIZONTAL);
        buildButtons(context, hasUpload, hasTutorial, hasRestart);
        ResetDispatcher.getInstance().add(this);
    }

    /**
     * Buttons are added in a fixed order: restart, tutorial, my uploads, my downloads, upload.
     * Only my downloads is added whatever the flags are.
     */
    private void buildButtons(Context context, boolean hasUpload, boolean hasTutorial, boolean hasRestart) {
        LayoutParams layoutParams = new LayoutParams(Dimens.TOOL_BUTTON_SIZE, Dimens.TOOL_BUTTON_SIZE);
        layoutParams.leftMargin = Dimens.TOOL_BUTTON_MARGIN_LEFT;
        if (vertical)
            layoutParams.bottomMargin = Dimens.TOOL_BUTTON_MARGIN_BOTTOM;

        //重启游戏
        if (hasRestart) {
            MenuButton restartGame = new MenuButton(context);
            restartGame.label.setText("重启\n游戏");
            // Each click builds a fresh styled message and a new dialog.
            restartGame.setOnClickListener((v) -> {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                stringBuilder.append(StringResources.getInstance().getStrings().mTextUseArchiveNotices);
                // The second notice string runs from start to end and is the only part styled
                // below, with 9 dp text in the given color. The span grows with text inserted at
                // its start but not with text inserted at its end.
                int start = stringBuilder.length();

                stringBuilder.append(StringResources.getInstance().getStrings().mTextUseArchiveNotices1);
                int end = stringBuilder.length();

                stringBuilder.setSpan(new AbsoluteSizeSpan(DensityUtil.getInstance().dp(9)), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new ForegroundColorSpan(0xfff57e50), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                new MessageDialog(context)
                        .setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle)
                        .setDialogMessage(stringBuilder)
                        .setNegativeText(StringResources.getInstance().getStrings().mTextCancel)
                        .setPositiveText(StringResources.getInstance().getStrings().mTextConfirmAndRestart)
                        .setPositiveListener2((d, a) -> {
                            // The restart runs only from the positive button; no negative listener
                            // is set.
                            ActivityStack.getInstance().restartAppDelayed(false);
                        })
                        .show();
            });
            addView(restartGame, layoutParams);
        }

        //使用教程
        if (hasTutorial) {
            MenuButton manual = new MenuButton(context);
            manual.label.setText("使用\n教程");
            manual.setOnClickListener((v) -> {
                onTutorialClick(v);
            });
            addView(manual, layoutParams);
        }

        //我上传的
        if (hasUpload) {
            uploadedButton = new MenuButton(context);
            uploadedButton.label.setText("我上\n传的");
            uploadedButton.setOnClickListener((v) -> {
                onMyUploadClick(v);
            });
            addView(uploadedButton, layoutParams);
            // The badge shows at build time only when isUnPassArchive is true; onReady can hide it
            // later, and nothing here shows it again.
            uploadedButton.badge.setVisibility(ConfigManager.getInstance().isUnPassArchive() ? VISIBLE : GONE);
        }

        //我下载的 资料
        MenuButton downloaded = new MenuButton(context);
        downloaded.label.setText("我下\n载的");
        downloaded.setOnClickListener((v) -> {
            onMyDownloadClick(v);
        });
        addView(downloaded, layoutParams);

        //提交资料
        if (hasUpload) {
            MenuButton upload = new MenuButton(context);
            upload.label.setText("上传");
            upload.setOnClickListener((v) -> {
                onUploadClick(v);
            });
            // Its own copy of the params, so the margin stays off the buttons added before.
            LayoutParams uploadParams = new LayoutParams(layoutParams);
            // Only the horizontal row gets this extra bottom margin on the upload button.
            if (!vertical)
                uploadParams.bottomMargin = Dimens.UPLOAD_BUTTON_MARGIN_BOTTOM;
            addView(upload, uploadParams);
        }
    }

    /**
     * 点击回调监听
     */
    private void onTutorialClick(View view) {
        // The click helpers do nothing until setMainToolListener is called.
        if (listener != null) {
            listener.onTutorialClick();
        }
    }

    private void onMyUploadClick(View view) {
        if (listener != null) {
            listener.onMyUploadClick();
        }
    }

    private void onMyDownloadClick(View view) {
        if (listener != null)
            listener.onMyDownloadClick();
    }

    private void onUploadClick(View view) {
        if (listener != null) {
            listener.onUploadClick();
        }
    }

    private MainToolListener listener;

    public void setMainToolListener(MainToolListener listener) {
        this.listener = listener;
    }

    //  存档回调
    private MenuButton uploadedButton;

    @Override
    public void onReady() {
        // uploadedButton stays null when the menu is built without upload or through the
        // one-argument constructor.
        if (uploadedButton != null && uploadedButton.badge != null) {
            uploadedButton.badge.setVisibility(GONE);
        }
    }
}
