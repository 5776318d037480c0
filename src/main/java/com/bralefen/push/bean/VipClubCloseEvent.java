/*
 * Holds no data and does nothing; only its type distinguishes it.
 */
package com.bralefen.push.bean;

public class VipClubCloseEvent {
    public VipClubCloseEvent() {
    }
}
