/*
 * Plain holder of an installed game's title, package, version and whether it is 64-bit.
 */
package com.ralrivia.tool.bean.response.game;

/**
 * An installed game the tool supports.
 */
public class EntitySimpleAppInfoBean {
    public String title;
    public String pkg;
    public int versionCode;
    public String versionName;
    public boolean is64bit;
}
