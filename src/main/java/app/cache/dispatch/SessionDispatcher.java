/*
 * Singleton ArchiveNoticeListener that relays onMessage and onClose to the ArchiveNoticeListeners
 * registered on it, each through EventBus.dispatch with a Callback2 that repeats the call. The
 * private constructor leaves getInstance() as the way to obtain it.
 */
package app.cache.dispatch;

import app.archive2.ArchiveNoticeListener;
import app.cache.Callback2;
import app.cache.EventBus;
import app.cache.ListenerRegistry;

/**
 * 将通知分发给所有已注册的观察者
 */
public class SessionDispatcher extends ListenerRegistry<ArchiveNoticeListener> implements ArchiveNoticeListener {

    private static volatile SessionDispatcher instance;

    private SessionDispatcher() {
    }

    /**
     * Lazy creation with double-checked locking on the class; volatile makes the published
     * instance visible to threads that skip the lock.
     */
    public static SessionDispatcher getInstance() {
        if (instance == null) {
            synchronized (SessionDispatcher.class) {
                if (instance == null) {
                    instance = new SessionDispatcher();
                }
            }
        }
        return instance;
    }


    @Override
    public void onMessage(final String message) {
        EventBus.dispatch(listeners, new Callback2<ArchiveNoticeListener>() {
            @Override
            public void invoke(ArchiveNoticeListener listener) {
                listener.onMessage(message);
            }
        });
    }

    @Override
    public void onClose() {
        EventBus.dispatch(listeners, new Callback2<ArchiveNoticeListener>() {
            @Override
            public void invoke(ArchiveNoticeListener listener) {
                listener.onClose();
            }
        });
    }
}
