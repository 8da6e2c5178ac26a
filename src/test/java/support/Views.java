/*
 * Helpers that search the window manager's root views and the view tree below a root, by type or
 * shown text, and reopen the click-throttle window between taps.
 */
package support;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import app.menu.widget.DragButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds views on screen.
 */
public final class Views {
    private Views() {
    }

    public static DragButton floatingButton() {
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            // A root window view has a parent only while it is attached, so a button that was
            // removed but is still listed is skipped. null means no button is showing.
            if (view instanceof DragButton && view.getParent() != null) {
                return (DragButton) view;
            }
        }
        return null;
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A pre-order walk: the root comes before its children, and children come in index order,
        // so the first match is the top-most, left-most one.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Throttled buttons share one real-time window of a second; a test taps faster than that.
     */
    public static void openClickWindow() {
        try {
            java.lang.reflect.Field last = app.activity.ThrottledClickListener.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // The field must be a static long; 0 puts the last click far enough in the past that
            // the next tap passes the one-second check.
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The first text view showing exactly this text.
     */
    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            // The match is exact and case-sensitive; a view that wraps or decorates the text will
            // not be found.
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }
}
