/*
 * Runs each Robolectric test against a local ApiServer bound to the port written in the manifest,
 * so the app's own requests reach it. Before each test the shared storage volume is emptied and
 * the application is taken from Robolectric. After each test, both @After methods first wait for
 * the app's task executor, its OkHttp dispatcher and the main looper to go quiet. Then one of them
 * replaces the server with a fresh instance and the other clears the tool's singleton fields.
 * waitFor is the shared loop: it advances the paused main looper and lets background threads run
 * in real time.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.ralrivia.tool.application.ToolApplication;

import app.config2.ConfigManager;
import app.dialog2.TaskExecutor;
import app.download.FileDownloader;

import host.Device;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Dispatcher;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.ApiServer;

/**
 * Runs the app with the API replacement server listening where the manifest's setting points, and
 * gives each test the tool's singletons fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ToolTestBase {
    protected static ApiServer server;
    protected Application app;

    /**
     * The port of the manifest's tool_api_url, which the app reads.
     */
    public static int apiPort() throws Exception {
        // The file is read relative to the working directory, so this only works when tests run
        // from the module folder.
        String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher m = Pattern.compile("tool_api_url\"\\s+android:value=\"http://127\\.0\\.0\\.1:(\\d+)/\"").matcher(manifest);
        // The result of find is not checked: if the setting is absent or not in this exact
        // loopback form, group(1) throws IllegalStateException.
        m.find();
        return Integer.parseInt(m.group(1));
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary folder each time, so files uploaded during one test are not served to
        // the next.
        server = ApiServer.start(apiPort(), Files.createTempDirectory("api-server").toFile());
    }

    /**
     * Each test meets a server with only its config: the next app fetches from a fresh one.
     */
    @After
    public void restartServer() throws Exception {
        // Letting in-flight requests finish first keeps the stop from cutting off an answer that
        // the app would then report as a failure.
        settle();
        server.stop();
        // Replaces the static server with a new instance on the same port, which resets archives,
        // config edits and the received log.
        startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpApp() {
        // The volume keeps its path but is emptied here, so files a previous test wrote to shared
        // storage are gone.
        Device.mountStorage();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Idles the main thread until the condition holds, for at most 15 seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 750 rounds, each with 20 ms of looper time and 20 ms of real sleep, give at least 15 s
        // of real time before failing. The sleep lets executor and OkHttp threads make progress,
        // while idleFor runs the main-thread callbacks they post.
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after the first idle, so even a condition that is
            // already true costs one 20 ms round.
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Changes the server's tool config and has the app fetch it again: the app fetches its own at
     * its start, before a test can change the server.
     */
    public static void configure(String key, Object value) {
        // The app has already started its own fetch; sdkSwitch reading true is taken as that fetch
        // having landed, so it cannot overwrite the change made next.
        waitFor("the first config", () -> ConfigManager.getInstance().getConfig().sdkSwitch);
        server.config().put(key, value);
        ConfigManager.getInstance().fetchConfig();
        // Both sides go through String.valueOf, so a value of 5 matches whether the stored JSON
        // parses it back as Integer or Long. The check reads the saved CONFIG preference, so it
        // passes only once the new config has been stored.
        waitFor("the config with " + key, () -> String.valueOf(value).equals(String.valueOf(JSON.parseObject(
                ToolApplication.getIns().getPreferences().getString("CONFIG", "{}")).get(key))));
    }

    /**
     * Waits until the app's requests have ended and their results are delivered on the main
     * thread, so that none is answered into the next test. Both steps after a test call it first,
     * in whichever order JUnit runs them.
     */
    protected static void settle() {
        // This assumes TaskExecutor hands out a ThreadPoolExecutor; any other executor makes this
        // cast throw ClassCastException.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) TaskExecutor.getExecutor();
        Dispatcher calls = FileDownloader.getClient().dispatcher();
        // A one-element array because the lambda below can only capture an effectively final
        // local.
        int[] quietChecks = {0};
        waitFor("the app's requests to end", () -> {
            boolean quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
            // A single quiet reading can fall in the gap between one request ending and its
            // callback starting the next. Requiring two in a row, about 40 ms apart, covers that
            // gap, and any busy reading starts the count again at 0.
            quietChecks[0] = quiet ? quietChecks[0] + 1 : 0;
            return quietChecks[0] == 2;
        });
    }

    public static void idle() {
        // Runs only what is already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tool's singletons outlive a test in the shared sandbox: drop them so the next app starts
     * them anew.
     */
    @After
    public void resetTool() throws Exception {
        settle();
        // A renamed or missing class or field makes this teardown throw, which fails the test.
        Class<?> timer = Class.forName("app.config2.TrialTimer");
        Field timerInstance = timer.getDeclaredField("instance");
        timerInstance.setAccessible(true);
        // Whatever reset does runs on the live timer before its instance field is cleared in the
        // loop below, where TrialTimer is listed again.
        if (timerInstance.get(null) != null) {
            timer.getMethod("reset").invoke(timerInstance.get(null));
        }
        for (String name : new String[]{"app.activity.ActivityStack", "app.archive.ArchiveConfigCache",
                "app.archive.ArchiveEventHub", "app.archive.ArchiveManager", "app.archive.LorreNixManager",
                "app.archive.action.NormalArchiveAction", "app.archive.handler.NormalArchiveHandler",
                "app.archive.task.download.ArchiveDownloader", "app.cache.dispatch.AnalyticsDispatcher",
                "app.cache.dispatch.ResetDispatcher", "app.cache.dispatch.SessionDispatcher",
                "app.cache.photo.PhotoObserver", "app.cache.refresh.RefreshObserver", "app.cache.state.StateDispatcher",
                "app.config2.ConfigManager", "app.config2.PluginAppManager", "app.config2.TrialTimer",
                "app.dialog2.DialogManager", "app.floating.FloatManager", "app.floating.FloatingManager",
                "app.login.LoginManager", "app.resource.DrawableCache", "app.resource.StringResources",
                "app.util.DeviceInfo"}) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                // Only static fields whose declared type is exactly the class itself are cleared,
                // which is the usual singleton holder. Static fields of other types, including
                // subclasses or interfaces, keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Cleared separately, because its type is not ToolApplication's own class and the loop
        // above never sees it.
        ToolApplication.mApplication = null;
    }
}
