package com.bralefen.imchat.ui.onclicklistener;

/**
 * Told by a chat view when its bar is tapped: 0 back (to the list), 1 close the chat.
 */
public interface ChatClickListerner {

    void onChatClick(int type);
}
