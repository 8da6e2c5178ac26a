/*
 * Singleton LoadCallback that relays onLoadComplete and onLoadReset to the registered
 * LoadCallbacks via EventBus.dispatch, each wrapped in a Callback2 that repeats the call.
 */
package app.cache.state;

import app.cache.Callback2;
import app.cache.EventBus;
import app.cache.ListenerRegistry;
import app.loading.LoadCallback;

public class StateDispatcher extends ListenerRegistry<LoadCallback> implements LoadCallback {

    private static volatile StateDispatcher instance;

    /**
     * Locks the class on every call, so creation happens once even when first calls come
     * concurrently.
     */
    public static StateDispatcher getInstance() {
        synchronized (StateDispatcher.class) {
            if (instance == null) {
                instance = new StateDispatcher();
            }
        }
        return instance;
    }

    @Override
    public void onLoadComplete() {
        // Both callbacks follow the same pattern: nothing to capture, just the one method call per
        // listener.
        EventBus.dispatch(listeners, new Callback2<LoadCallback>() {
            @Override
            public void invoke(LoadCallback listener) {
                listener.onLoadComplete();
            }
        });
    }

    @Override
    public void onLoadReset() {
        EventBus.dispatch(listeners, new Callback2<LoadCallback>() {
            @Override
            public void invoke(LoadCallback listener) {
                listener.onLoadReset();
            }
        });
    }
}
