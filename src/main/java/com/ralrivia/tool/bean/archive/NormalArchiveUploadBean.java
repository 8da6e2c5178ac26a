/*
 * Holds two path rule sets, data and sdcard, each with include, exclude and abandon lists.
 * writeJson replaces both sets and leaves a set null when its key is absent. writeText rebuilds
 * both from lines, sorting each line into one include list by its prefix and leaving exclude and
 * abandon empty.
 */
package com.ralrivia.tool.bean.archive;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Which files make up a game's save: paths in its data folder ("/data/data/%s/…") and in shared
 * storage (relative to it, "Android/data/%s/…"). %s stands for the game's package.
 */
public class NormalArchiveUploadBean extends ArchiveUploadBean {
    public ConfigItemBean data;
    public ConfigItemBean sdcard;

    public static class ConfigItemBean {
        /**
         * Saved and restored.
         */
        public List<String> include = new ArrayList<>();
        /**
         * Left out even when under an include.
         */
        public List<String> exclude = new ArrayList<>();
        /**
         * Old locations: entries found there are moved to the first include.
         */
        public List<String> abandon = new ArrayList<>();

        static ConfigItemBean read(JSONObject json) {
            ConfigItemBean item = new ConfigItemBean();
            readList(json.optJSONArray("include"), item.include);
            readList(json.optJSONArray("exclude"), item.exclude);
            readList(json.optJSONArray("abandon"), item.abandon);
            return item;
        }

        private static void readList(JSONArray array, List<String> list) {
            // A missing array leaves the list empty. optString stores non-string entries as their
            // text form.
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
    }

    /**
     * {"data": {"include": [...], "exclude": [...], "abandon": [...]}, "sdcard": {...}}
     */
    @Override
    public void writeJson(JSONObject json) throws Exception {
        // A key whose value is not an object makes getJSONObject throw out of writeJson.
        data = json.has("data") ? ConfigItemBean.read(json.getJSONObject("data")) : null;
        sdcard = json.has("sdcard") ? ConfigItemBean.read(json.getJSONObject("sdcard")) : null;
    }

    /**
     * One include path per line: data paths start with data/data, the others are in storage.
     */
    @Override
    public void writeText(String text) {
        data = new ConfigItemBean();
        sdcard = new ConfigItemBean();
        // trim removes a trailing \r left by CRLF line endings, and blank lines are skipped.
        for (String line : text.split("\n")) {
            String path = line.trim();
            if (path.isEmpty()) {
                continue;
            }
            // Both the absolute and relative forms count as data paths. Example:
            // "data/data/%s/files" goes to data and "Android/data/%s/cache" goes to sdcard. Paths
            // are stored as written.
            if (path.startsWith("/data/data/") || path.startsWith("data/data/")) {
                data.include.add(path);
            } else {
                sdcard.include.add(path);
            }
        }
    }
}
