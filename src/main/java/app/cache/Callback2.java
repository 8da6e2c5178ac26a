/*
 * EventBus.dispatch calls invoke once for each non-null listener.
 */
package app.cache;

/**
 * One call made on each listener of a registry.
 */
public interface Callback2<T> {
    void invoke(T listener);
}
