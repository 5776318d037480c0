package com.bralefen.imchat.model;

import org.json.JSONObject;

/**
 * A shared card in a chat (mini video and the like): icon, texts and the link it opens.
 * avatar "default" means the bundled icon.
 */
public class CardInfo {
    public String title;
    public String subtitle;
    public String footer;
    public String avatar;
    public String url;

    /** Reads a card from its JSON; null when there is no JSON. */
    public static CardInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CardInfo info = new CardInfo();
        info.title = json.optString("title");
        info.subtitle = json.optString("subtitle");
        info.footer = json.optString("footer");
        info.avatar = json.optString("avatar");
        info.url = json.optString("url");
        return info;
    }
}
