package com.bralefen.comm.im.packet;

import com.bralefen.comm.chatroomresults.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A packet that the chat-room client hands to the app's receiver service (intent extra "key8").
 * action: 1 message, 4 connection state, 8 auth state; other actions carry chat-room results
 * (join, incoming message, member joined/quit), which ChatroomHelper.sendPacket returns.
 */
public class Packet implements Serializable {

    private final int action;
    private final int appId;
    private final List<Result> results = new ArrayList<>();

    public Packet(int action, int appId) {
        this.action = action;
        this.appId = appId;
    }

    public int getAction() {
        return action;
    }

    public int getAppId() {
        return appId;
    }

    public void addResult(Result result) {
        results.add(result);
    }

    /** The results that this packet carries, as a new list. */
    public static List<Result> resultsOf(Packet packet) {
        return new ArrayList<>(packet.results);
    }
}
