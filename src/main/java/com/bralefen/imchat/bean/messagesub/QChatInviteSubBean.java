package com.bralefen.imchat.bean.messagesub;

/**
 * An invitation to a group chat sent as a private message: card title, text, the line that tells
 * what to do, and the icon ("default" means the bundled one).
 */
public class QChatInviteSubBean {
    public String title;
    public String text;
    public String guide;
    public String icon;
}
