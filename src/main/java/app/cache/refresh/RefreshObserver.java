/*
 * Singleton registry of RefreshListener callbacks that notifyRefresh calls in list order.
 */
package app.cache.refresh;

import app.cache.ListenerRegistry;

/**
 * 刷新通知观察者
 */
public class RefreshObserver extends ListenerRegistry<RefreshObserver.RefreshListener> {

    public static RefreshObserver instance;

    public static RefreshObserver getInstance() {
        synchronized (RefreshObserver.class) {
            if (instance == null) {
                instance = new RefreshObserver();
            }
        }
        return instance;
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Index loop over the live list; a throwing listener is printed and skipped, so later
     * listeners still get onRefresh.
     */
    public void notifyRefresh() {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                listeners.get(i).onRefresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
