package com.zego.zegoavkit2.callback;

import java.util.HashMap;

/** Live events (reconnects, stalls...) with their key/value details. */
public interface ZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
