/*
 * Checks the storage permissions that fit the running platform and, if any is missing, requests
 * them through a fragment that has no view. The callback gets its answer either immediately or
 * from that fragment's result.
 */
package app.nav;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.activity.PermissionCallback;
import app.dialog2.ContextWrapperUtil;

/**
 * Asks for the storage permission the archive jobs need, then answers the callback.
 */
public class NavRouter {
    private static final int REQUEST_CODE = 2301;
    private static final String TAG = "nav_permission";

    /**
     * From TIRAMISU on, READ_MEDIA_IMAGES is asked for; older platforms get the read and write
     * storage pair.
     */
    static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    /**
     * Answers at once when the permission is held. Otherwise the system asks the player, through a
     * fragment added to the context's activity, whose result decides the answer.
     */
    public static void requestPermission(Context context, PermissionCallback callback) {
        // Every permission must be held; a single one missing makes granted false.
        boolean granted = true;
        for (String permission : storagePermissions()) {
            granted &= context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        Activity activity = ContextWrapperUtil.getActivity(context);
        // Without an activity there is nothing to host the fragment, so a missing permission is
        // answered with failure at once.
        if (granted || activity == null) {
            if (granted) {
                callback.onPermissionSuc();
            } else {
                callback.onPermissionFail();
            }
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.callback = callback;
        // commitAllowingStateLoss lets this run even after the activity has saved its state; the
        // fragment's onCreate then starts the request.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Requests the permission when added and removes itself with the answer.
     */
    public static class PermissionFragment extends Fragment {
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The request starts from onCreate, so the fragment needs no view.
            requestPermissions(storagePermissions(), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, which the platform gives when the request is interrupted, counts as
            // denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before answering, so a later request can add a fresh one
            // under the same tag.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // The callback is null when the fragment was not created by requestPermission; it
            // still removes itself, but no answer is given.
            if (callback != null) {
                if (granted) {
                    callback.onPermissionSuc();
                } else {
                    callback.onPermissionFail();
                }
            }
        }
    }
}
