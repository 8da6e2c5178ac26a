package com.ralrivia.tool.bean;

/**
 * An entry of the tool's main menu.
 */
public class MainItemBean {
}
