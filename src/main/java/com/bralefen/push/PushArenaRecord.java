package com.bralefen.push;

import java.util.Map;

/**
 * Posted on the event bus when a push tells which arena switches are on: switch key to state.
 */
public class PushArenaRecord {
    public Map<String, Boolean> map;

    public PushArenaRecord(Map<String, Boolean> map) {
        this.map = map;
    }
}
