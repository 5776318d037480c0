/*
 * The contract every chat row holder follows. The adapter gives it an author, wires click
 * listeners, binds a message with its position, and asks for its row view and for the ids of its
 * bubble and text views.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;

public interface ChatBaseHolder {
	 public void bindMessage(MessageChatEntry chatEntry, int position);
	 public int getSide();
	 public int getBubbleId();
	 public int getTextId();
	 /**
	  * In the holders here the view type is ignored and the single inflated itemView is returned.
	  */
	 public View getItemView(int viewType);
     public void bindAuthor(AuchorBean bean);
     public void setListeners(ChatAdapter.ChatAdapterOnclickListener chatAdapterOnclickListener,ChatAdapter.ChatAdapterOnLongclickListener chatAdapterOnLongclickListener);
     public void updateAuthor(AuchorBean auchorBean);
}
