package com.bralefen.sayhello.receive;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;

/**
 * One greeting card received: who sent it, its text, an optional voice clip or gift, the reply
 * posted when the card is swiped right, and how many seconds it lives (ttl).
 */
public class SayHelloCardBean {

    public String id;
    public String text;
    public String reply;
    public long ttl;
    public AuchorBean sender;
    public Voice voice;
    public GiftInfo giftInfo;

    public boolean hasVoice() {
        return voice != null && !TextUtils.isEmpty(voice.url);
    }

    @Override
    public String toString() {
        return "SayHelloCardBean{id=" + id + ", sender=" + (sender == null ? null : sender.uid)
                + ", ttl=" + ttl + ", voice=" + (voice == null ? null : voice.url)
                + ", gift=" + (giftInfo == null ? null : giftInfo.name) + "}";
    }

    /** The voice clip; md5 is the file's checksum. */
    public static class Voice {
        public String url;
        public String md5;
        public int duration;
    }

    /** The gift that came with the greeting. */
    public static class GiftInfo {
        public String name;
        public String icon;
        public int num;
    }
}
