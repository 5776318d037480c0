package com.bralefen.bean.chat;

import org.json.JSONObject;

/**
 * Type 174: an H5 PK page's state changed. The message goes on to the H5 pages as it came; the
 * text and the extension JSON are kept for them.
 */
public class ChatH5PKUpdate extends BaseChat {
    public String data;

    public ChatH5PKUpdate(String text) {
        this.text = text;
    }

    @Override
    public boolean parseExtends(int action, JSONObject jsonObject) {
        data = jsonObject.toString();
        return true;
    }
}
