// The host's part of the start: stands in for the device's launcher. Under Robolectric it starts
// the API replacement server where the manifest's setting points (with two shared archives), boots
// the app from its manifest, starts the launcher activity, lets it restore and hand off, starts the
// activity it hands off to, taps the tool's floating button, and saves a PNG of each screen it
// reaches under target/screens. Run by the README's start command; it is not part of the test run.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.syvitia.RestoreActivity;

import app.config2.ConfigManager;
import app.menu.widget.DragButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;
import support.Archives;
import support.ToolTestBase;
import support.Views;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class Start {

    private static final File SCREENS = new File("target/screens");
    private int screenCount;

    private static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(ToolTestBase.apiPort(), Files.createTempDirectory("api-server").toFile());
        System.out.println("API server on " + server.base());
        byte[] picture = Files.readAllBytes(new File("stubs/server/example.png").toPath());
        String[] names = {"通关存档", "满级存档"};
        for (int i = 0; i < names.length; i++) {
            String id = server.shareArchive("u" + i, names[i], "第" + (i + 1) + "关之后",
                    Archives.pack("sdcard/Android/data/com.synozo.world/files/Saves/slot1.sav", "level=" + i),
                    "com.synozo.world", 206, "11", picture).getString("id");
            server.reviewerPublish(id, i == 0);
        }
        Device.mountStorage();
        ActivityController<RestoreActivity> launcherController = Robolectric.buildActivity(RestoreActivity.class).setup();
        Activity launcher = launcherController.get();
        screenshot("launcher", launcher.getWindow().getDecorView());
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null && !launcher.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog progress = ShadowDialog.getLatestDialog();
        if (progress != null) {
            screenshot("restore-progress", progress.getWindow().getDecorView());
        }
        for (int i = 0; i < 500 && !launcher.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("launcher handed off to " + next.getComponent().getClassName());
        // The system ends the finished launcher once the game is up.
        launcherController.pause().stop().destroy();
        Class<? extends Activity> game = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity gameActivity = Robolectric.buildActivity(game, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot("game", gameActivity.getWindow().getDecorView());

        waitFor(() -> Views.floatingButton() != null && !ConfigManager.getInstance().getCategoryConfig().isEmpty());
        System.out.println("tool config fetched: " + ConfigManager.getInstance().getConfig().toolName);
        DragButton button = Views.floatingButton();
        screenshot("floating-button", button);
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        app.dialog.LogoutDialog window = (app.dialog.LogoutDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !window.contentView.productGrid.dataList.isEmpty());
        System.out.println("archives listed: " + window.contentView.productGrid.dataList.size());
        screenshot("tool-window", window.getWindow().getDecorView());
        server.stop();
    }

    /** Draws a window's views on a bitmap and writes it as a PNG. */
    static File screenshot(String name, View view, int count) throws Exception {
        SCREENS.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(SCREENS, String.format("%02d-%s.png", count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getPath());
        return file;
    }

    private File screenshot(String name, View view) throws Exception {
        return screenshot(name, view, ++screenCount);
    }
}
