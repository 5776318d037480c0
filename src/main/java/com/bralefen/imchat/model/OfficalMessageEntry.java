package com.bralefen.imchat.model;

/**
 * One row of an official account's message list: a card (viewType 1, with cover and title) or a
 * plain text line (viewType 0). scheme, when set, is opened on a tap.
 */
public class OfficalMessageEntry {

    public int viewType;
    public String cover;
    public String title;
    public String contents;
    public String scheme;
    public String showTime;
    public long time;
    /** From a live push: its text, its inner type (1 = card) and its status. */
    public String mText;
    public int innertype;
    public int status;
}
