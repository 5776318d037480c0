/*
 * Carries control state between layers: notifications for play state, section and tip changes,
 * start and stop, plus queries for the current state and readiness.
 */
package com.dalvalor.listener;

/**
 * @desc：通知状态的变化，前台，音频，视频控制之间状态的交流，用于外部改变状态
 */

public interface IControlStateListener {

    void onPlayStateChanged(boolean isOpen);

    void onSectionChanged(String newSection);

    void onTipShown(String tipText);

    int getState();

    boolean isReady();

    void onStart();

    void onStop();
}
