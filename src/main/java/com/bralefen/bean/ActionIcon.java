package com.bralefen.bean;

/**
 * One shortcut icon of the hot page: its picture and the page it opens.
 */
public class ActionIcon {
    public String icon;
    public String url;
}
