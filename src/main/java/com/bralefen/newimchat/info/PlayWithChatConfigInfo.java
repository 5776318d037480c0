package com.bralefen.newimchat.info;

import java.util.List;

/**
 * The "play with" entries offered in the private chat panel (cached config "chat_play_with"):
 * each with its icon, name and the url it opens.
 */
public class PlayWithChatConfigInfo {
    public List<DataBean> data;

    public static class DataBean {
        public String icon;
        public String name;
        public String url;
    }
}
