/*
 * Context helpers: find the hosting activity through wrapper layers, check whether that activity
 * is still usable, wrap a context and set a span.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class ContextWrapperUtil {

    public static void applySpan(SpannableStringBuilder builder, Object span, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE means text inserted at either edge of start to end is not covered by
        // the span.
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static Context wrap(Context context) {
        return new ContextWrapper(context);
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        // Each pass peels off one wrapper layer, so a theme wrapper around an Activity is resolved
        // in one step; the application context ends on a non-wrapper base and gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * True when the context's activity is gone or finishing; a context without one never is.
     */
    public static boolean isDestroyed(Context context) {
        Activity activity = getActivity(context);
        // A finishing activity is treated like a destroyed one, so callers also stop using an
        // activity that is on its way out.
        return activity != null && (activity.isDestroyed() || activity.isFinishing());
    }
}
