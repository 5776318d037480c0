/*
 * Holds a type and text given to its constructor. parse always returns false, and the class
 * defines no Parcel CREATOR, which its lint suppression permits.
 */
package com.bralefen.bean.chat;

import android.annotation.SuppressLint;

import org.json.JSONObject;

/**
 * 关注收藏促活消息
 */
@SuppressLint("ParcelCreator")
public class ChatCollectPrommBean extends BaseChatText {

    public String textMsg;

    public ChatCollectPrommBean(int type, String text) {
        this.type = type;
        this.textMsg = text;
    }

    protected boolean parse(JSONObject json) {
        return false;
    }
}
