/*
 * The default key is empty, so a subclass has to override it to be tracked.
 */
package app.data;

/**
 * An item of a list. Its holder key lets a list find the row that shows it; items with an empty key
 * are not tracked.
 */
public class DataItem {

    public String getHolderMapKey() {
        return "";
    }
}
