/*
 * Callback pair for start and stop events, with no arguments.
 */
package com.bralefen.main.pengpeng.callback;

public interface PengPengMsgListener {

    void onStart();

    void onStop();

}
