package com.bralefen.main.message.chatlist;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.imchat.bean.ContactBean;
import com.qihoo.qchat.model.Conversation;

/**
 * One row of the message list. type: 1 private chat (contactBean), 2 secretary, 3 official,
 * 4 customer service, 5 unfollowed, 6 secret-live requests, 7 group notices and 8 group chat
 * (conversationBean), 9 the anchor's group (authorGroupBean), 10 say hello (mSayHelloUIbean),
 * 11 assistant, -1 contacts. time and stickTime are in ms.
 */
public class MessageContactBean {
    public int type;
    public ContactBean contactBean;
    public Conversation conversationBean;
    public AuchorBean auchorBean;
    public AuthorGroupBean authorGroupBean;
    public SayHelloUIbean mSayHelloUIbean;
    public int unReadNum;
    public long time;
    public boolean isStick;
    public long stickTime;
    public String draftmessage;
    public boolean hasChecked;

    /** Hands the row's stick state to the contact or conversation it shows. */
    public void updateStick() {
        if (contactBean != null) {
            contactBean.setStick(isStick ? 1 : 0);
            contactBean.setStickTime(stickTime);
        }
        if (conversationBean != null) {
            conversationBean.setStick(isStick);
            conversationBean.setStickTime(stickTime);
        }
    }
}
