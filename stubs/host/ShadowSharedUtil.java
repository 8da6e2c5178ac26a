// Stand-in for the packer's native library under Robolectric: it binds SharedUtil's native
// accessors, keeping each value in the preferences that SharedUtil opens.
package host;

import android.content.SharedPreferences;

import com.syvitia.SharedUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(SharedUtil.class)
public class ShadowSharedUtil {

    @RealObject
    private SharedUtil realObject;

    private SharedPreferences preferences() {
        return ReflectionHelpers.getField(realObject, "preferences");
    }

    @Implementation
    protected void setStartCount(int count) {
        preferences().edit().putInt("start_count", count).commit();
    }

    @Implementation
    protected Integer getStartCount() {
        return preferences().getInt("start_count", 0);
    }

    @Implementation
    protected void setVersionCode(int versionCode) {
        preferences().edit().putInt("version_code", versionCode).commit();
    }

    @Implementation
    protected Integer getVersionCode() {
        SharedPreferences preferences = preferences();
        return preferences.contains("version_code") ? preferences.getInt("version_code", 0) : null;
    }

    @Implementation
    protected void setRestoreFlag(boolean yesRestore) {
        preferences().edit().putBoolean("restore_flag", yesRestore).commit();
    }

    @Implementation
    protected boolean getRestoreFlag() {
        return preferences().getBoolean("restore_flag", false);
    }
}
