package com.bralefen.snackbar;

/**
 * A push asking the user to turn on live notifications for followed anchors: the dialog title and
 * text.
 */
public class FocusDialogBean {
    public String msgTitle;
    public String msg;
}
