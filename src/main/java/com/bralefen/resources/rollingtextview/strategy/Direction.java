package com.bralefen.resources.rollingtextview.strategy;

/**
 * Which way a column's characters roll: up (the next one comes from below) or down.
 */
public enum Direction {
    SCROLL_UP,
    SCROLL_DOWN
}
