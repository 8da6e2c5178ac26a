/*
 * Subclasses implement only onEntry, the work done for each entry on the open zip stream.
 */
package app.activity;

/**
 * A ZipProgressCallback that needs no start.
 */
public abstract class ZipEntryHandler implements ZipProgressCallback {
    @Override
    public void onStart() {
    }
}
