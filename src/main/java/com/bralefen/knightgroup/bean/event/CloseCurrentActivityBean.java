package com.bralefen.knightgroup.bean.event;

/**
 * Event bus message: a knight group screen opened over a live room closes; the room takes back
 * the place it gave the screen.
 */
public class CloseCurrentActivityBean {
}
