/*
 * Shows a tip line for messageType 2, choosing its layout by getSide() in the constructor. bind
 * passes matching entries to bindTip, which updates the tip text only when it changed and toggles
 * the header container. setClickListeners is empty and does not call the parent, so no listeners
 * are attached.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatTishiHolder extends ChatHolder {

	private LinearLayout container;
	private TextView contentText;
	private TextView tipText;

	public ChatTishiHolder(Context context, int notify, int type) {
		super(context, notify, type);
		// Side 0 and side 1 pick different layouts; any other value inflates nothing here, and the
		// lookups below then use whatever rootView already holds.
		if (getSide() == 0) {
			rootView = LinearLayout.inflate(	context, R.layout.hf, null);
		}else if (getSide() == 1){
			rootView = LinearLayout.inflate(	context, R.layout.op, null);
		}
		container = (LinearLayout) rootView.findViewById(R.id.wo);
		contentText = (TextView) rootView.findViewById(R.id.wn);
		tipText = (TextView) rootView.findViewById(R.id.wm);
		bubbleId = R.id.wn;
		contentId = R.id.wo;
	}

	private void bindTip(MessageChatEntry messageChat) {
		// Null or empty tipContent clears the text; text equal to what is shown is not set again.
		if (TextUtils.isEmpty(messageChat.tipContent)) {
			tipText.setText("");
		} else if (!messageChat.tipContent.equals(tipText.getText().toString())){
			tipText.setText(messageChat.tipContent);
		}
		if (messageChat.showHeader) {
			container.setVisibility(View.VISIBLE);
			contentText.setText(messageChat.headerText);
		} else {
			container.setVisibility(View.GONE);
		}
	}
	
	@Override
	public View getView(int type) {
		switch (type) {
		case 2:
			return rootView;
		}
		return rootView;
	}
	
	@Override
	public void bind(MessageChatEntry messageChatEntry, int position) {
		if (messageChatEntry != null) {
			switch (messageChatEntry.messageType) {
			case 2:
				bindTip(messageChatEntry);
				break;
			}
		}
	}

	@Override
	public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListenerl, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {

	}
}
