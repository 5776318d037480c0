/*
 * Actions a link-call control panel reports, from camera and beauty controls to quitting.
 */
package com.prinono.zego.linkapp.callback;

public interface LianmaiCtrlCallback {

    void onVirtualSelect();

    void onQuit();

    void onSwitchCamera();

    void onAudioVideoToggled(boolean isChecked);

    void onBeautyClick();

    void onVirtualBgSelect();

    void onLargeSubtitle();

    void onFaceUClick();
}
