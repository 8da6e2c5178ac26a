/*
 * A singleton that is itself an ArchiveResultListener and fans each result out to every listener
 * registered through ListenerRegistry. EventBus.dispatch calls onResult on each listener with the
 * same entryId and success flag.
 */
package app.archive;

import app.cache.Callback2;
import app.cache.EventBus;
import app.cache.ListenerRegistry;
import app.archive2.ArchiveResultListener;

public class ArchiveEventHub extends ListenerRegistry<ArchiveResultListener> implements ArchiveResultListener {
    private static volatile ArchiveEventHub instance;

    public static final ArchiveEventHub getInstance() {
        if (instance == null) {
            synchronized (ArchiveEventHub.class) {
                if (instance == null) {
                    instance = new ArchiveEventHub();
                }
            }
        }
        return instance;
    }

    @Override
    public void onResult(final String entryId, final boolean success) {
        EventBus.dispatch(listeners, new Callback2<ArchiveResultListener>() {
            @Override
            public void invoke(ArchiveResultListener listener) {
                listener.onResult(entryId, success);
            }
        });
    }
}
