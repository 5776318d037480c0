package com.bralefen.resources.popup;

/**
 * Define enum for orientation of tooltip regards to view owner. Possibility [LEFT, TOP, RIGHT, BOTTOM].
 */

public enum Position {
    /**
     * Declaration order sets ordinal(): LEFT, RIGHT, TOP, BOTTOM, not the order in the doc
     * comment.
     */
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
