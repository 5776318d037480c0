package com.bralefen.network;

/**
 * Network state event, posted on the event bus by NetworkStateManager when connectivity changes.
 * state: -1 unknown, 0 no network, 1 mobile network, 2 switched from Wi-Fi to mobile, 3 switched
 * from mobile to Wi-Fi, 4 Wi-Fi.
 */
public class NetWorkBean {

    public int state = -1;

    public NetWorkBean(int state) {
        this.state = state;
    }

    /** A screen that keeps the latest network state for its fragments. */
    public interface NetWorkObserver {
        NetWorkBean getNetWorkBean();
    }
}
