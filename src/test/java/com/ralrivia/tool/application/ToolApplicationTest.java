/*
 * Tests tool start-up. On start, the tool fetches its config and categories and caches the config
 * in preferences. A host app's Application can also bring up the tool through attachApplication,
 * after which the host's activities get the floating button.
 */
package com.ralrivia.tool.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import app.config2.ConfigManager;
import app.floating.FloatingButtonTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

import support.ToolTestBase;
import support.Views;

public class ToolApplicationTest extends ToolTestBase {

    @Test
    public void startFetchesConfigAndCategories() {
        waitFor("config", () -> "存档工具".equals(ConfigManager.getInstance().getConfig().toolName));
        waitFor("categories", () -> ConfigManager.getInstance().getCategoryConfig().size() == 3);

        assertTrue(ConfigManager.getInstance().getConfig().sdkSwitch);
        assertTrue(ToolApplication.getIns().getPreferences().getString("CONFIG", "").contains("存档工具"));
        // The first request the server sees is the default-config query for id 1.
        JSONObject request = server.received.get(0);
        assertEquals("v3.toolDefaultConfig.queryById", request.getString("method"));
        assertEquals("1", request.getJSONObject("params").getString("id"));

        configure("downloadUrl", server.base() + "files/world.apk");
    }

    @Test
    @Config(application = Application.class)
    public void aHostGameStartsTheToolThroughAttachApplication() {
        ToolApplication tool = ToolApplication.attachApplication(app);
        assertSame(tool, ToolApplication.getIns());
        FloatingButtonTest.startGame();
        assertNotNull("the host's activities are tracked", Views.floatingButton());
    }
}
