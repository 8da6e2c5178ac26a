/*
 * Hides the soft keyboard through InputMethodManager, using a view's window token. The Activity
 * overload picks the focused view, or the decor view when nothing has focus. It is a lazy
 * singleton.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard.
 */
public class KeyboardUtils {
    private static volatile KeyboardUtils instance;

    public static KeyboardUtils getInstance() {
        if (instance == null) {
            synchronized (KeyboardUtils.class) {
                if (instance == null) {
                    instance = new KeyboardUtils();
                }
            }
        }
        return instance;
    }

    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // The decor view belongs to the same window as the activity, so its token still identifies
        // that window when no view has focus.
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
