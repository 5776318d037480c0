package com.bralefen.live.viewmodule;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

/**
 * State the host's live screen shares with its panels: the last live mode command and the live's
 * topics. Panels post to them; the live screen observes them.
 */
public class LiveViewModule extends ViewModel {

    private final MutableLiveData<LiveCmd> liveCmd = new MutableLiveData<>();
    private final MutableLiveData<List<String>> topics = new MutableLiveData<>();

    public MutableLiveData<LiveCmd> getLiveCmd() {
        return liveCmd;
    }

    public MutableLiveData<List<String>> getTopics() {
        return topics;
    }
}
