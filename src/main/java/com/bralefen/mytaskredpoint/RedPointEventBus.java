package com.bralefen.mytaskredpoint;

/**
 * Tells the task entry to show or update a red point: which point (redPointType) and what
 * happened (eventType).
 */
public class RedPointEventBus {
    public int redPointType;
    public int eventType;
}
