package com.bralefen.sharelink.bean;

/** Event asking the open login screen to close (posted before a share link leads elsewhere). */
public class CloseLoginBean {
}
