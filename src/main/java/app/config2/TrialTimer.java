/*
 * Counts trial usage time and ends the session once the configured limit is reached. Elapsed time
 * is restored from preferences at construction and saved on each non-final tick and on reset.
 * start checks the exemption package, the limit flag and the time left, then schedules a
 * one-second Timer. Its ticks run off the main thread and post the end dialog through a
 * main-looper Handler.
 */
package app.config2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import com.ralrivia.tool.application.ToolApplication;
import com.ralrivia.tool.bean.config.ConfigBean;

import app.activity.ActivityStack;
import app.dialog.MessageDialog;
import app.dialog2.ArchiveLog;
import app.dialog2.DialogManager;
import app.resource.StringResources;
import app.tool.core.utils.BrowserUtils;
import app.tool.core.utils.PackageUtils;
import app.util.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 体验时长计时器
 */
public class TrialTimer {

    private static final long TICK_INTERVAL = 1000L; // 计时间隔
    private static final String EXPER_TIME_KEY = "EXPER_TIME";
    private boolean running = false;         // 是否已启动计时器
    /**
     * Counted in ticks and compared directly with config.trialDuration, so both must use the same
     * unit.
     */
    private long experienceTime;             // 计时器时间
    /**
     * Captured by start and read by showTrialEndDialog, which is reached only through start.
     */
    private ConfigBean config;
    private Handler handler;
    private Timer timer;

    private TrialTimer() {
        this.experienceTime = ToolApplication.getIns().getPreferences().getLong(EXPER_TIME_KEY, 0);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Guarded by running, so a second call does nothing. reset clears the timer object.
     */
    private void cancelTimer() {
        if (timer != null && running) {
            running = false;
            timer.cancel();
        }
    }

    private static volatile TrialTimer instance;

    public static final TrialTimer getInstance() {
        if (instance == null) {
            synchronized (TrialTimer.class) {
                if (instance == null) {
                    instance = new TrialTimer();
                }
            }
        }
        return instance;
    }

    /**
     * 退出APP
     */
    private void exitApp(View view, MessageDialog dialog) {
        // Stops and saves the counter before finishing every activity and ending the process.
        reset();
        ActivityStack.getInstance().finishAll();
        System.exit(-1);
    }

    /**
     * 展示试玩时长到达弹窗
     */
    private void showTrialEndDialog() {
        // 已安装 com.lion.market 时不处理
        if (PackageUtils.getPackageInfo("com.lion.market") != null) {
            return;
        }

        Context context = ActivityStack.getInstance().getContext();

        MessageDialog messageDialog = new MessageDialog(context);
        messageDialog.setDialogTitle(StringResources.getInstance().getStrings().mTextDlgTitle);
        messageDialog.setMessage(Html.fromHtml(this.config.trialEndTips));
        messageDialog.setCancelableFlag(false);
        // Cancel is off and the negative button is hidden, so the positive action, which opens the
        // URL from the current config, is the only way out.
        messageDialog.hideNegativeButton();
        messageDialog.setPositiveText(StringResources.getInstance().getStrings().mTextGoSearch);
        messageDialog.setNegativeText(StringResources.getInstance().getStrings().mTextClose);
        messageDialog.setNegativeListener2((view, dialog) -> {
            exitApp(view, dialog);
        });
        messageDialog.setPositiveListener2((view, dialog) -> {
            BrowserUtils.openUrl(ActivityStack.getInstance().getContext(), ConfigManager.getInstance().getConfig().goCcplayUrl);
        });

        // 清理所有弹窗
        DialogManager.getInstance().dismissAllFor(context);

        messageDialog.show();
    }

    /**
     * 保存体验时间
     */
    private void saveExperienceTime() {
        ToolApplication.getIns().getPreferences().edit().putLong(EXPER_TIME_KEY, experienceTime).apply();// apply方法无返回结果，异步执行
    }

    /**
     * 重置计时器
     */
    public void reset() {
        cancelTimer();
        saveExperienceTime();
        this.timer = null;
    }

    /**
     * 启动计时器
     */
    public void start() {
        // 已安装 com.lion.market 时不计时
        if (PackageUtils.getPackageInfo("com.lion.market") != null) {
            return;
        }
        this.config = ConfigManager.getInstance().getConfig();

        // 没有限制时长,直接返回
        if (!this.config.isExperienceTimeLimit()) {
            return;
        }

        ArchiveLog.log("GamePluginLog", "start", this.experienceTime, this.config.trialDuration, this.config.isExperienceTimeLimit());

        // 体验时长已经达到或超过试玩时长,不允许启动,弹出弹窗
        if (this.experienceTime >= this.config.trialDuration) {
            // This check runs before the running check, so every start call after expiry shows the
            // dialog again.
            showTrialEndDialog();
            return;
        }

        // 已启动,直接返回
        if (running) {
            return;
        }
        running = true;
        this.timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // 1000 / TICK_INTERVAL is 1000 / 1000 = 1, so each tick adds one. With
                // trialDuration 60 and a saved 0, the 60th tick ends the trial about 59 s after
                // start, because the first tick runs at once.
                experienceTime += 1000 / TICK_INTERVAL;
                // 体验时长已到
                if (experienceTime >= config.trialDuration) {
                    // 取消计时
                    cancelTimer();
                    // 显示提示框
                    ThreadUtil.runOnHandler(handler, () -> showTrialEnd());
                } else {
                    // The final tick is not saved here; reset writes that value.
                    saveExperienceTime();
                }
            }

            private void showTrialEnd() {
                // 展示提示弹窗,提醒体验时长到达
                showTrialEndDialog();
            }
        };
        // Zero delay, so the first tick runs immediately on the Timer's own thread.
        this.timer.schedule(timerTask, 0, TICK_INTERVAL);
    }
}
