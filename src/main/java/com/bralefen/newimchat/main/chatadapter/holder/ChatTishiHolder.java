/*
 * Binds a type-2 tip message, choosing the left or right layout by getSide() in the constructor.
 * bindTishi sets the tip text, skipping the write when the text already matches, and shows or
 * hides the header row. setListeners attaches nothing, so these rows take no clicks from the
 * adapter.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.ixvavan.kuaiya.R;

public class ChatTishiHolder extends ChatHolder {
	private LinearLayout tipLayout;
	private TextView tipTitle;
	private TextView tipText;
	public ChatTishiHolder(Context context, int type,int holderTag) {
		super(context, type,holderTag);
		// Side 0 and side 1 use different layouts, and both must contain the three ids looked up
		// below.
		if(getSide() == 0){
			itemView = LinearLayout.inflate(context, R.layout.jy, null);
		}else if(getSide() == 1){
			itemView = LinearLayout.inflate(context, R.layout.s4, null);
		}
		tipLayout = (LinearLayout) itemView.findViewById(R.id.a2m);
		tipTitle = (TextView) itemView.findViewById(R.id.a2l);
		tipText = (TextView) itemView.findViewById(R.id.a2k);
		textId = R.id.a2l;
		bubbleId = R.id.a2m;
	}

	private void bindTishi(MessageChatEntry data) {
		// An empty content clears the text, so a recycled row does not show an old tip.
		if (TextUtils.isEmpty(data.content)) {
			tipText.setText("");
		} else {
			if (!data.content.equals(tipText.getText().toString())) {
				tipText.setText(data.content);
			}
		}
		if (data.showHeader) {
			tipLayout.setVisibility(View.VISIBLE);
			tipTitle.setText(data.headerText);
		} else {
			tipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View getItemView(int tag) {
		switch (tag) {
		case 2: {
			return itemView;
		}
		default:
			return itemView;
		}
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener mItemOnclickListener,
			ChatAdapter.ChatAdapterOnLongclickListener mItemOnLongclickListener) {
	}

	/**
	 * A null message or any type other than 2 is ignored, leaving the views as last bound.
	 */
	@Override
	public void bindMessage(MessageChatEntry data, int position) {
		if (data != null && data.type == 2) {
			bindTishi(data);
		}
	}

}
