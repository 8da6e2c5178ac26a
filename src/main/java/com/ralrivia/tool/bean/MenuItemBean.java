/*
 * A menu bar entry held as two public string fields.
 */
package com.ralrivia.tool.bean;

/**
 * An item of a menu bar: an icon name for DrawableCache, or a text when there is no icon.
 */
public class MenuItemBean {
    public String icon;
    public String name;
}
