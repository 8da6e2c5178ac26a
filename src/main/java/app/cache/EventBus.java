/*
 * Delivers one call to every listener in a list, using the list itself as the lock.
 */
package app.cache;

import java.util.ArrayList;
import java.util.List;

public class EventBus {

    /**
     * Calls each listener on a copy of the list, so a listener may add or remove listeners. A
     * listener that throws is printed and skipped.
     */
    public static <T> void dispatch(List<T> listeners, Callback2<T> callback) {
        List<T> copy;
        // Code that changes the list must synchronize on the list as well, or the copy may catch
        // it halfway through a change.
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        // Listeners run outside the lock, so a slow listener does not hold up registration.
        for (T listener : copy) {
            if (listener == null) {
                continue;
            }
            try {
                callback.invoke(listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
