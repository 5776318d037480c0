/*
 * Single-method callback, fired with no arguments, when a Qiandao succeeds.
 */
package com.bralefen.fansgroup.accompany;

public interface OnClubQiandaoCallback {
    void onQiandaoSuccess();
}
