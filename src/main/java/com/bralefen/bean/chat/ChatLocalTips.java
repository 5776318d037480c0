/*
 * Builds chat items on the client rather than from server JSON. Each static factory creates a
 * ChatLocalTips with a fixed type code and then sets either text or a peopleup count. The safe and
 * H5 tips run their text through StringUtilsLite.formatText, while the title and notice tips store
 * it as given. parse does nothing and always succeeds, because these items have no payload to
 * read.
 */
package com.bralefen.bean.chat;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.utils.StringUtilsLite;

import org.json.JSONObject;

public class ChatLocalTips extends BaseChatText {

    /**
     * Set only by createPeopleUp; every other factory leaves it at 0.
     */
    public long peopleup;

    public static BaseChatText createSafeTip() {
        ChatLocalTips chatLocalTips = new ChatLocalTips();
        chatLocalTips.type = -101;
        // The text comes from the stored preference rather than from a parameter.
        chatLocalTips.text = StringUtilsLite.formatText(PreferenceManager.getSafeTipText());
        return chatLocalTips;
    }

    public static BaseChatText createLiveTitleTip(String title) {
        ChatLocalTips chatLocalTips = new ChatLocalTips();
        chatLocalTips.type = -102;
        chatLocalTips.text = title;
        return chatLocalTips;
    }

    /**
     * Returns the concrete type, unlike the other factories, so callers get a ChatLocalTips
     * without a cast.
     */
    public static ChatLocalTips createH5Tip(String title) {
        ChatLocalTips chatLocalTips = new ChatLocalTips();
        chatLocalTips.type = -105;
        chatLocalTips.text = StringUtilsLite.formatText(title);
        return chatLocalTips;
    }

    public static BaseChatText createNoticeTip(String title) {
        ChatLocalTips chatLocalTips = new ChatLocalTips();
        chatLocalTips.type = 102;
        chatLocalTips.text = title;
        return chatLocalTips;
    }

    public static BaseChatText createPeopleUp(long point) {
        ChatLocalTips chatLocalTips = new ChatLocalTips();
        chatLocalTips.type = 11;
        chatLocalTips.peopleup = point;
        return chatLocalTips;
    }

    public static BaseChatText createLocalTaskTag() {
        ChatLocalTips chatLocalTips = new ChatLocalTips();
        // Carries only a type code; no text is set.
        chatLocalTips.type = 99999;

        return chatLocalTips;
    }

    @Override
    protected boolean parse(JSONObject jsonObject) {
        return true;
    }
}
