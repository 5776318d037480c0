package com.bralefen.bean.chat;

import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * The room's recent chat (HISTORY_MESSAGES): each message's text, its sender and any riddle it
 * carried. The raw reply stays in data for the fields read by hand (knights).
 */
public class ChatHistoryMessagesData extends BaseBean {
    public List<ChatHistoryMessage> messages;

    public static class ChatHistoryMessage {
        public String content;
        public AuchorBean userinfo;
        public ChatRiddleBean riddle;
    }
}
