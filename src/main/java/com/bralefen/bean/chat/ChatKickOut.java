/*
 * Parses a kick-out chat message into the kicked author (mAuthorBean), the operator who did it and
 * a text, and exposes them through the IJoinQuit getters. parse adds a notice span for the author
 * as soon as one is found. It reports success only when both the author and the operator are
 * present, so a payload without "operator" still leaves a span behind while returning false.
 */
package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatKickOut extends BaseChatText implements IJoinQuit {
    public String text;
    /**
     * Stays null when the payload has no "operator" object, and parse then returns false.
     */
    public AuchorBean mOperator;

    @Override
    protected boolean parse(JSONObject obj) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuthorBean(obj);
            final JSONObject operator = obj.optJSONObject("operator");
            text = obj.optString("text");

            if (operator != null)
                mOperator = ChatJsonUtils.parseAuthorBean(operator);

            if (mAuthorBean != null) {
                // The notice wrapper is created once and then reused, so parsing again adds a
                // second span to the same wrapper.
                if (mBaseSpannableImp == null) {
                    mBaseSpannableImp = SpanArrayWrapperBuilder.createNoticeWrapper();
                }
                SpanBean spannableBean = new SpanBean();
                spannableBean.setData(66, mAuthorBean);
                spannableBean.setData(67, mAuthorBean.spanKnight);
                mBaseSpannableImp.addSpanBean(spannableBean);
            }

            if (mAuthorBean != null && mOperator != null)
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getRelateid() {
        return mRelateId;
    }

    @Override
    public AuchorBean getAuchorBean() {
        return mAuthorBean;
    }

    @Override
    public int getWatches() {
        if (mAuthorBean != null)
            return Math.max(mAuthorBean.watches, memberCount);
        else
            return memberCount;
    }

    @Override
    public int getMemberCount() {
        return memberCount;
    }

    @Override
    public int getType() {
        return type;
    }
}
