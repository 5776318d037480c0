package com.bralefen.gift.notice;

import com.bralefen.bean.chat.ChatExceedRank;

/**
 * A notice that a gifter took a rank (type 134): besides the text it keeps the rank's background,
 * which ExceedRankNoticeView shows.
 */
public class ExceedRankNotice extends Notice {

    public final int backgroundRes;

    public ExceedRankNotice(ChatExceedRank exceedRank) {
        backgroundRes = exceedRank.getResInt();
    }
}
