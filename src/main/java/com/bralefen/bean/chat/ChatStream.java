/*
 * Reads a stream message: a type number, a stream string and an optional Relay.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.Relay;

import org.json.JSONObject;

public class ChatStream extends BaseChat {

    public int streamType;
    public String stream;
    public Relay relay;

    @Override
    public boolean parseExtends(int kind, JSONObject jsonObject) {
        // A null object skips parsing and still returns true; a non-null object needs a non-empty
        // stream.
        if (jsonObject != null) {
            streamType = jsonObject.optInt("type");
            stream = jsonObject.optString("stream");
            if (jsonObject.has("relay")) {
                // optString returns the relay value as text, and JSONUtils converts it from that
                // string form.
                relay = JSONUtils.fromJson(Relay.class, jsonObject.optString("relay"));
            }
            if (TextUtils.isEmpty(stream)) {
                return false;
            }
        }
        return true;
    }
}
