package com.norbelix.mobile.lbs.location.indoor;

import org.json.JSONObject;

/** Indoor positioning data of a location, kept as the server sent it. */
public class IndoorPoiInfo {
    private final JSONObject json;

    private IndoorPoiInfo(JSONObject json) {
        this.json = json;
    }

    /** Null for a null JSON. */
    public static IndoorPoiInfo parse(JSONObject json) {
        return json == null ? null : new IndoorPoiInfo(json);
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
