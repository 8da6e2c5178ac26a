// The host's part of the start: stands in for the device's launcher. Under Robolectric it boots
// the app from its manifest, starts the launcher activity, lets it restore and hand off, starts
// the activity it hands off to, and saves a PNG of each screen it reaches under target/screens.
// Run by the README's start command; it is not part of the test run.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final File SCREENS = new File("target/screens");
    private int screenCount;

    @Test
    public void start() throws Exception {
        Device.mountStorage();
        Activity launcher = Robolectric.buildActivity(RestoreActivity.class).setup().get();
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
        Class<? extends Activity> game = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity gameActivity = Robolectric.buildActivity(game, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot("game", gameActivity.getWindow().getDecorView());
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
