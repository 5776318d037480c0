/*
 * Parses an ordinary chat message into its author plus display options: gift values, fly color,
 * icon and type, height, song id, labels, push and sender flags, and an optional riddle. parse
 * succeeds only when an author is found. It then adds a chat-style span built from that author and
 * its knight data. isOfficalChat and showSender read the parsed values.
 */
package com.bralefen.bean.chat;

import com.engine.utils.JSONUtils;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.utils.LivingLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsg extends BaseChatText {


    public int business_push;
    public int showSender;

    public int songid;

    /**
     * 是否是官方认证用户发送的消息
     *
     * @return true representation is yes.
     */
    public boolean isOfficalChat() {
        // Returns false when there is no author or no verifiedinfo, so calling it before parse
        // gives false.
        return this.mAuthorBean != null
                && this.mAuthorBean.verifiedinfo != null
                && this.mAuthorBean.verifiedinfo.official;
    }


    public int giftComment;
    public int giftLevel;
    public String flyColor;
    public String flyIcon;
    public String height;
    public String flyType;
    public boolean isSender;
    public boolean isHistory;
    public boolean setlabels;

    public ChatRiddleBean riddle;

    public boolean showSender() {
        // Only the value 1 counts as true; a missing key parses to 0.
        return showSender == 1;
    }

    @Override
    protected boolean parse(JSONObject jSONObjectofMessage) {
        try {
            this.mAuthorBean = ChatJsonUtils.parseAuthorBean(jSONObjectofMessage);
            this.giftComment = jSONObjectofMessage.optInt("gift");
            this.giftLevel = jSONObjectofMessage.optInt("gift_level");

            this.flyColor = jSONObjectofMessage.optString("color");
            this.flyIcon = jSONObjectofMessage.optString("icon");
            this.songid = jSONObjectofMessage.optInt("songid",  0);
            // flyType reads the payload's "type" key as a string and does not change the inherited
            // numeric type.
            this.flyType = jSONObjectofMessage.optString("type");

            this.height = jSONObjectofMessage.optString("height");
            this.setlabels = jSONObjectofMessage.optBoolean("setlabels");
            this.business_push = jSONObjectofMessage.optInt("business_push");
            this.showSender = jSONObjectofMessage.optInt("showSender");

            JSONObject riddleObject = jSONObjectofMessage.optJSONObject("riddle");
            // riddle keeps its earlier value, null on a fresh object, when the payload has no
            // "riddle" object.
            if (null != riddleObject) {
                riddle = JSONUtils.fromJson(ChatRiddleBean.class, riddleObject.toString());
            }

            if (mAuthorBean != null) {
                if (mBaseSpannableImp == null) {
                    // Uses the chat wrapper rather than the notice wrapper and creates it only
                    // once, so a later parse adds to the same wrapper.
                    mBaseSpannableImp = SpanArrayWrapperBuilder.createChatWrapper();
                }
                SpanBean spannableBean = new SpanBean();
                spannableBean.setData(66, mAuthorBean);
                spannableBean.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.addSpanBean(spannableBean);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The message is passed to format as an argument, so a '%' in it is printed as is.
            LivingLog.logDebug("ChatMsg", String.format("parse JSONException:%s", e.getLocalizedMessage()));
        }
        // Reached when no author was parsed or a JSONException occurred; fields read before that
        // point stay set.
        return false;
    }
}
