package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/** Indoor positioning data of a location, kept as the server sent it. */
public class IndoorScene {
    private final JSONObject json;

    private IndoorScene(JSONObject json) {
        this.json = json;
    }

    /** Null for a null JSON. */
    public static IndoorScene parse(JSONObject json) {
        return json == null ? null : new IndoorScene(json);
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
