/*
 * Contract for one chat row. It lets the adapter get a row's view, bind a message entry and its
 * position, attach click and long-click handlers, pass author data, and query which side and which
 * bubble and content view ids the row uses.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public interface ChatBaseHolder {
    int getBubbleId();
    int getContentId();
    View getView(int pos);
    int getSide();

    void setAuchorBean(AuchorBean auchorBean );
    void bind(MessageChatEntry entry, int pos);
    void setClickListeners(ChatAdapter.ChatAdapterOnclickListener adapterOnclickListener,
                           ChatAdapter.ChatAdapterOnLongclickListener adapterOnLongclickListener);
    void updateAuchor(AuchorBean auchor);
}
