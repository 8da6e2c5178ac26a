package app.cache;

/**
 * One call made on each listener of a registry.
 */
public interface ListenerCall<T> {
    void invoke(T listener);
}
