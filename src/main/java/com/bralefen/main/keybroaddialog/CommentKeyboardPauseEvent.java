package com.bralefen.main.keybroaddialog;

/** Posted when a screen pauses, so that an open comment keyboard closes; type 1 comes from live rooms. */
public class CommentKeyboardPauseEvent {
    public int type;
}
