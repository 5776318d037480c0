package com.bralefen.mytaskredpoint;

/**
 * Asks the live room to show a tip beside the task entry: which kind of tip (tipType) and its
 * text (tipContent).
 */
public class RedPointTipShowEventBusBean {
    public int tipType;
    public String tipContent;
}
