/*
 * An activity that hosts one BasePage. onCreate asks ToolApplication to build the page from the
 * launch intent. Every later lifecycle, result and permission callback first calls super, then
 * forwards to the matching ToolApplication hook with the page. A null page finishes the activity,
 * so each forwarder checks the page first.
 */
package com.ralrivia.tool.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.ralrivia.tool.application.ToolApplication;

import app.ui.base2.BasePage;

/**
 * The page host: shows the page named in its extras and hands it every lifecycle call.
 */
public class BaseActivity extends Activity {
    public Handler handler;
    public BasePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the page is built so that the page can receive it. Made in onCreate, it
        // binds to the main looper.
        handler = new Handler();
        page = ToolApplication.onActivityCreate(this, handler, getIntent());
        if (page == null) {
            // Finishing in onCreate skips onStart and onResume, but onDestroy still runs, where
            // handler is set and page is null.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (page != null) {
            ToolApplication.onNewIntent(page, intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (page != null) {
            ToolApplication.onStart(page);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (page != null) {
            ToolApplication.onResume(page);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            ToolApplication.onPause(page);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (page != null) {
            ToolApplication.onStop(page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops everything still queued, so nothing the page posted runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        if (page != null) {
            ToolApplication.onDestroy(page);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null) {
            ToolApplication.onActivityResult(page, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (page != null) {
            ToolApplication.onRequestPermissionsResult(page, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The page gets the first say. When its hook returns true the press is consumed, otherwise
        // the default behaviour closes the activity.
        if (page == null || !ToolApplication.onBackPressed(page)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (page != null) {
            ToolApplication.onConfigurationChanged(page, newConfig);
        }
    }
}
