package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/** Indoor positioning data of a location, kept as the server sent it. */
public class IndoorLocInfo {
    private final JSONObject json;

    private IndoorLocInfo(JSONObject json) {
        this.json = json;
    }

    /** Null for a null JSON. */
    public static IndoorLocInfo parse(JSONObject json) {
        return json == null ? null : new IndoorLocInfo(json);
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
