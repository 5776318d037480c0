package com.bralefen.interfaces;

/**
 * Event: the server asked for real-name verification; the main page opens the verification
 * screen when it gets one.
 */
public class RealNameVerifiedStatusBean {
}
