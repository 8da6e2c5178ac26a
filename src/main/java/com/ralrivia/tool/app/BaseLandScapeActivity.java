package com.ralrivia.tool.app;

/**
 * The page host for landscape screens; the manifest fixes its orientation.
 */
public class BaseLandScapeActivity extends BaseActivity {
}
