/*
 * Factory methods that each return a new, empty span holder tagged with one of the type constants
 * below. Each call makes a fresh holder, so two lines never share one.
 */
package com.bralefen.livespan.spankind.capsulation;

import com.bralefen.livespan.lib.wrapper.BaseSpannableImp;

/**
 * Makes the span holder of a chat line, one per kind of line.
 */
public class SpanArrayWrapperBuilder {

    /**
     * These values end up in BaseSpannableImp.type and tell the kinds of line apart.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_CHAT = 4;

    /**
     * The default kind, type 0.
     */
    public static BaseSpannableImp create() {
        return new BaseSpannableImp(TYPE_DEFAULT);
    }

    public static BaseSpannableImp createUserWrapper() {
        return new BaseSpannableImp(TYPE_USER);
    }

    public static BaseSpannableImp createGiftWrapper() {
        return new BaseSpannableImp(TYPE_GIFT);
    }

    public static BaseSpannableImp createNoticeWrapper() {
        return new BaseSpannableImp(TYPE_NOTICE);
    }

    public static BaseSpannableImp createChatWrapper() {
        return new BaseSpannableImp(TYPE_CHAT);
    }
}
