package com.bralefen.cloudcontrol.info;

import com.lidroid.xutils.db.annotation.Id;

/**
 * One cloud control entry: a key and its value (often JSON), kept as a row of the local store and
 * handed to the key's processor and to event subscribers.
 */
public class ControlDBInfo {

    @Id
    public String key;
    public String value;
    /** When the value was last received, in ms. */
    public long time;

    public ControlDBInfo() {
    }

    public ControlDBInfo(String key, String value) {
        this.key = key;
        this.value = value;
        this.time = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ControlDBInfo{key='" + key + "', value='" + value + "'}";
    }
}
