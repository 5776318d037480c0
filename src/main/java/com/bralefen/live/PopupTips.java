/*
 * Its single show method always raises a NullPointerException by throwing null.
 */
package com.bralefen.live;

public class PopupTips {
    public void show() {
        throw null;
    }
}
