/*
 * Subclasses fill their own fields from one of two forms, a JSON object or plain text.
 */
package com.ralrivia.tool.bean.archive;

import org.json.JSONObject;

/**
 * A game's archive config, read from its JSON or, failing that, from plain text.
 */
public abstract class ArchiveUploadBean {
    public abstract void writeJson(JSONObject json) throws Exception;

    public abstract void writeText(String text);
}
