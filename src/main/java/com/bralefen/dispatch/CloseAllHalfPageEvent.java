package com.bralefen.dispatch;

/**
 * Posted on the event bus when every half-screen H5 page is to close.
 */
public class CloseAllHalfPageEvent {
}
