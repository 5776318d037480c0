package com.bralefen.imchat.imchathelper;

import android.text.TextUtils;

import com.bralefen.bean.comment.GiftBean;
import com.google.gson.Gson;

/**
 * Gifts sent in private chats travel as the gift's JSON inside the message.
 */
public class ImGiftHelper {
    private static final ImGiftHelper INSTANCE = new ImGiftHelper();
    private static final Gson GSON = new Gson();

    public static ImGiftHelper getInstance() {
        return INSTANCE;
    }

    /** The gift of a message's JSON; null when it is empty or no gift JSON. */
    public static GiftBean parseGift(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, GiftBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toGiftJson(GiftBean gift) {
        return gift == null ? "" : GSON.toJson(gift);
    }
}
