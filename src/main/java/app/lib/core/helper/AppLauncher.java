/*
 * Opens another installed app by its package name through the app's launch intent.
 */
package app.lib.core.helper;

import android.content.Context;
import android.content.Intent;

public class AppLauncher {

    /**
     * Starts the package's launcher activity; nothing happens when it has none.
     */
    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is required when the context is not an activity, for example the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
