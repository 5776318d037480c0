/*
 * Binds a type-12 general notice. The constructor picks one of two layouts by getSide(),
 * bindMessage filters on the type, and bindGeneral fills the main text and toggles the header
 * container. No click or long-click handlers are attached.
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

public class GeneralTishii  extends ChatHolder {

	private LinearLayout container;
	private TextView extraText;
	private TextView mainText;

	public GeneralTishii(Context context, int type, int holderTag) {
		super(context, type, holderTag);
		if(getSide() == 0){
			itemView = LinearLayout.inflate(context, R.layout.jo, null);
		}else if(getSide() == 1){
			itemView = LinearLayout.inflate(context, R.layout.rl, null);
		}
		// Both layouts must share these three ids; textId and bubbleId are set to the header text
		// and its container.
		container = (LinearLayout) itemView.findViewById(R.id.ys);
		extraText = (TextView) itemView.findViewById(R.id.yr);
		mainText = (TextView) itemView.findViewById(R.id.yq);
		textId = R.id.yr;
		bubbleId = R.id.ys;
	}

	private void bindGeneral(MessageChatEntry data) {
		if (TextUtils.isEmpty(data.content)) {
			mainText.setText("");
		} else {
			// Comparing first avoids re-setting identical text when the same message is rebound.
			if (!data.content.equals(mainText.getText().toString())) {
				mainText.setText(data.content);
			}
		}
		if (data.showHeader) {
			container.setVisibility(View.VISIBLE);
			extraText.setText(data.headerText);
		} else {
			container.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener mItemOnclickListener, ChatAdapter.ChatAdapterOnLongclickListener mItemOnLongclickListener) {

	}

	@Override
	public View getItemView(int tag) {
		switch (tag) {
			case 12: {
				return itemView;
			}
			default:
				return itemView;
		}
	}

	@Override
	public void bindMessage(MessageChatEntry data, int position) {
		// Messages of other types are ignored, leaving the views as last bound.
		if (data != null && data.type == 12) {
			bindGeneral(data);
		}
	}
}
