package com.bralefen.imchat.bean.messagesub;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Builds the extra content that some message types carry as JSON in url2.
 */
public class MessageSubBeanUtil {
    /** Message type of a group chat invitation. */
    public static final int TYPE_QCHAT_INVITE = 18;

    /** The sub bean of a message; null for types without one or when url2 is no JSON. */
    public static Object create(int type, String url1, String url2) {
        if (type != TYPE_QCHAT_INVITE || TextUtils.isEmpty(url2)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(url2);
            QChatInviteSubBean bean = new QChatInviteSubBean();
            bean.title = json.optString("title");
            bean.text = json.optString("text");
            bean.guide = json.optString("guide");
            bean.icon = json.optString("icon");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
