/*
 * Singleton ArchiveReadyListener that forwards each onReady call to the registered
 * ArchiveReadyListeners through EventBus.dispatch, created lazily with double-checked locking.
 */
package app.cache.dispatch;

import app.archive2.ArchiveReadyListener;
import app.cache.EventBus;
import app.cache.ListenerRegistry;

/**
 * 就绪通知分发类
 */
public class ResetDispatcher extends ListenerRegistry<ArchiveReadyListener> implements ArchiveReadyListener {

    private static volatile ResetDispatcher instance;

    public static ResetDispatcher getInstance() {
        if (instance == null) {
            synchronized (ResetDispatcher.class) {
                if (instance == null) {
                    instance = new ResetDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReady() {
        // The method reference stands in for an anonymous callback and calls onReady on each
        // listener that dispatch visits.
        EventBus.dispatch(listeners, ArchiveReadyListener::onReady);
    }
}
