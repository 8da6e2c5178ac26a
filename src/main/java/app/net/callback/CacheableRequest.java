/*
 * Cache hooks for a request, all off by default: no caching, empty key, no-op data hook, and a
 * timeout of 5 * 60 * 1000 = 300000 ms.
 */
package app.net.callback;

public abstract class CacheableRequest<T> extends BaseRequest<T> {

    public String signature;

    public boolean isCacheOnly() {
        return false;
    }

    public boolean isCacheEnabled() {
        return false;
    }

    public long getCacheTimeout() {
        return 5 * 60 * 1000L;
    }

    public String getCacheKey() {
        return "";
    }

    public void onDataReceived(boolean fromCache, String body) {
    }

    public abstract boolean loadFromCache(String data, boolean fromCache);
}
