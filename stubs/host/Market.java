// Stand-in for the market app (com.lion.market), the store's sign-in service and app store, which
// is not rebuilt. It is not installed unless a run installs it here; then it answers the pending
// authorization request the way the real app does after the player agrees: RESULT_OK with the
// player's userId and token.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.shadows.ShadowActivity;

public final class Market {
    public static final String PACKAGE = "com.lion.market";

    private Market() {
    }

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Agrees to the authorization the activity asked the market app for.
     */
    public static void authorize(Activity activity, String userId, String token) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !PACKAGE.equals(request.intent.getComponent().getPackageName())) {
            throw new IllegalStateException("no authorization was asked for");
        }
        Intent answer = new Intent().putExtra("userId", userId).putExtra("token", token);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }
}
