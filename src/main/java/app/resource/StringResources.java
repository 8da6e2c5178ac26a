/*
 * Keeps one process-wide holder of the UI text bean. reload() swaps in a fresh bean, and later
 * getStrings() calls return the new one.
 */
package app.resource;

import com.ralrivia.tool.bean.LanguageBean;

/**
 * Holds the tool's UI texts.
 */
public class StringResources {
    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance without
     * taking the lock on every call.
     */
    private static volatile StringResources instance;
    private LanguageBean strings = new LanguageBean();

    public static StringResources getInstance() {
        if (instance == null) {
            synchronized (StringResources.class) {
                // Checked again under the lock so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new StringResources();
                }
            }
        }
        return instance;
    }

    /**
     * Starts again from the default texts.
     */
    public void reload() {
        // Callers that already hold the previous bean keep it; only later getStrings() calls see
        // this one.
        strings = new LanguageBean();
    }

    public LanguageBean getStrings() {
        return strings;
    }
}
