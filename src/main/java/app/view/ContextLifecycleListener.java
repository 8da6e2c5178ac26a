/*
 * Callback pair that is told when a Context is attached and when it is detached.
 */
package app.view;

import android.content.Context;

public interface ContextLifecycleListener {
    void onAttach(Context context);

    void onDetach(Context context);
}
