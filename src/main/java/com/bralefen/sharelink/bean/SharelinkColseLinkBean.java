package com.bralefen.sharelink.bean;

/** Event telling that the share link check dialog was confirmed and has closed. */
public class SharelinkColseLinkBean {
}
