package com.bralefen.manager;

import com.bralefen.bean.chat.BaseChat;

/**
 * Where a live room's chat connection hands its messages: text lines for the chat list, gift
 * effects, audience changes and everything else. The room screen implements it and gives it to
 * ChatPushSupport.
 */
public interface HandleMessageDispatchManager {
    void addChatText(BaseChat chat);

    void addGiftEffect(BaseChat gift);

    void dispatchChat(BaseChat chat);

    void updateAudience(BaseChat audience);

    void refreshUserList(boolean force);

    /** The connection is back after a pause: pending messages may flow again. */
    void resume();
}
