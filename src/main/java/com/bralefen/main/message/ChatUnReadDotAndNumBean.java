package com.bralefen.main.message;

/** Unread chat state for the tabs: type 0 carries the dot count, type 1 the unread message number. */
public class ChatUnReadDotAndNumBean {
    public int type;
    public int numbers;

    public static ChatUnReadDotAndNumBean create(int type, int numbers) {
        ChatUnReadDotAndNumBean bean = new ChatUnReadDotAndNumBean();
        bean.type = type;
        bean.numbers = numbers;
        return bean;
    }
}
