package com.bralefen.detail.gift;

import android.text.TextUtils;

/** Values shared by the gift sending and income code. */
public class GiftConstant {

    /** The day (yyyyMMdd) used when a gift's date cannot be read. */
    public static final long DEFAULT_DATE = 19700101L;

    /** The latest day whose income was taken; incomes of earlier days are dropped. */
    public static long cachedDay = DEFAULT_DATE;

    /** What to tell the user when sending failed: the server's message, else a general one with the code. */
    public static String getErrorMessage(int errno, String errmsg) {
        if (!TextUtils.isEmpty(errmsg)) {
            return errmsg;
        }
        return "送礼失败(" + errno + ")，请稍后再试";
    }
}
