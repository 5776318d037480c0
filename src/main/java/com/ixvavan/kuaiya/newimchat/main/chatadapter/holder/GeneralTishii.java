/*
 * Shows a general tip line for messageType 12 with the same flow as ChatTishiHolder: the
 * constructor picks one of two layouts by getSide(), bind forwards matching entries to bindTip,
 * and setClickListeners attaches nothing.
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

public class GeneralTishii extends ChatHolder{

	private LinearLayout container;
	private TextView contentText;
	private TextView tipText;

	public GeneralTishii(Context context, int notify, int type) {
		super(context, notify, type);
		// Only sides 0 and 1 inflate a layout; for other values the lookups below use whatever
		// rootView already holds.
		if (getSide() == 0) {
			rootView = LinearLayout.inflate(	context, R.layout.h_, null);
		}else if (getSide() == 1){
			rootView = LinearLayout.inflate(	context, R.layout.o9, null);
		}
		container = (LinearLayout) rootView.findViewById(R.id.t9);
		contentText = (TextView) rootView.findViewById(R.id.t8);
		tipText = (TextView) rootView.findViewById(R.id.t7);
		bubbleId = R.id.t8;
		contentId = R.id.t9;
	}

	private void bindTip(MessageChatEntry messageChat) {
		// Clears the tip on null or empty content and skips setText when the shown text already
		// matches.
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
	
	/**
	 * Returns the same root for every type; the case 12 branch changes nothing.
	 */
	@Override
	public View getView(int type) {
		switch (type) {
			case 12:
				return rootView;
		}
		return rootView;
	}

	@Override
	public void bind(MessageChatEntry messageChatEntry, int position) {
		if (messageChatEntry != null) {
			switch (messageChatEntry.messageType) {
			case 12:
				bindTip(messageChatEntry);
				break;
			}
		}
	}

	@Override
	public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListenerl, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {

	}
}
