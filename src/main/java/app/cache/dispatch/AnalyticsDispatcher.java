/*
 * Singleton that is itself an ArchiveProgressListener: each of its four callbacks wraps the call
 * in a Callback2 and hands the listeners list to EventBus.dispatch, which repeats the same call
 * with the same arguments on the registered observers. Observers register through the inherited
 * add or addIfAbsent on getInstance(), and any producer given this instance then fans out to them.
 */
package app.cache.dispatch;

import app.archive2.ArchiveProgressListener;
import app.cache.Callback2;
import app.cache.EventBus;
import app.cache.ListenerRegistry;

/**
 * 通用下载进度观察者类
 */
public class AnalyticsDispatcher extends ListenerRegistry<ArchiveProgressListener> implements ArchiveProgressListener {

    private static volatile AnalyticsDispatcher instance;

    private AnalyticsDispatcher() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
     */
    public static AnalyticsDispatcher getInstance() {
        if (instance == null) {
            synchronized (AnalyticsDispatcher.class) {
                if (instance == null) {
                    instance = new AnalyticsDispatcher();
                }
            }
        }
        return instance;
    }



    @Override
    public void onProgress(final String name, final long current, final long total) {
        // Arguments are final so the anonymous Callback2 can capture them.
        EventBus.dispatch(listeners, new Callback2<ArchiveProgressListener>() {
            @Override
            public void invoke(ArchiveProgressListener listener) {
                listener.onProgress(name, current, total);
            }
        });
    }

    @Override
    public void onInstalled(final String name) {
        EventBus.dispatch(listeners, new Callback2<ArchiveProgressListener>() {
            @Override
            public void invoke(ArchiveProgressListener listener) {
                listener.onInstalled(name);
            }
        });
    }

    @Override
    public void onDownloaded(final String id) {
        EventBus.dispatch(listeners, new Callback2<ArchiveProgressListener>() {
            @Override
            public void invoke(ArchiveProgressListener listener) {
                listener.onDownloaded(id);
            }
        });

    }

    @Override
    public void onUseStarted(final String id) {
        EventBus.dispatch(listeners, new Callback2<ArchiveProgressListener>() {
            @Override
            public void invoke(ArchiveProgressListener listener) {
                listener.onUseStarted(id);
            }
        });

    }
}
