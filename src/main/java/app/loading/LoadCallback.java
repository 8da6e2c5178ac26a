/*
 * Two-event callback signalling that a load finished or was reset.
 */
package app.loading;

public interface LoadCallback {

    void onLoadComplete();

    void onLoadReset();
}
