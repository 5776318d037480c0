/*
 * Binds a left-side red packet row of viewType 7. The comment line shows the packet's comment or a
 * fallback string. The optional bubble, a content width fixed to the inherited maxWidth and the
 * avatar are then set. Listeners from the adapter go on the content area when both are given.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftRedPacketsHolder extends ChatLeftHolder {
	private TextView commentText;
	private RelativeLayout contentLayout;
	/**
	 * Holds the inherited maxWidth, copied in the constructor and applied on every bind.
	 */
	private int bubbleWidth = 0;

	public ChatLeftRedPacketsHolder(Context context, int screenWidth,
			int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);
		bubbleWidth = maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.rt, null);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zg);
		messageText = (TextView) itemView.findViewById(R.id.ze);
		commentText = (TextView) itemView.findViewById(R.id.zf);
		contentLayout = (RelativeLayout) itemView.findViewById(R.id.zc);

		textId = R.id.ze;
		bubbleId = R.id.zg;
	}

	@Override
	public View getItemView(int type) {
		// Returns the inflated view whatever type is passed.
		switch (type) {
		case 7:
			break;

		}
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener, longclickListener);
		if (clickListener != null && longclickListener != null) {
			contentLayout.setOnLongClickListener(longclickListener);
			contentLayout.setOnClickListener(clickListener);
		}

	}

	@Override
	public void bindMessage(MessageChatEntry messageChat, int position) {
		// Null messages and other view types are ignored.
		if (messageChat != null) {
			switch (messageChat.viewType) {
			case 7:
				bindRedPacket(messageChat);
				break;
			}
		}
	}

	private void bindRedPacket(MessageChatEntry messageChat) {
		// The fallback covers both a missing redPacket and an empty comment, so the line always
		// has text.
		if (messageChat.redPacket != null
				&& !TextUtils.isEmpty(messageChat.redPacket.comment)) {
			commentText.setText(messageChat.redPacket.comment);
		} else {
			commentText.setText(StringUtilsLite.getString(
					R.string.amm));
		}

		if (messageChat.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(messageChat.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}

		// The width is written on each bind because the params belong to the recycled view; the
		// cast requires RelativeLayout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		lp.width = bubbleWidth;
		contentLayout.setLayoutParams(lp);
		LivingLog.logDebug("ChatLeftRedPacketsHolder", "红包消息个人头像=messageChat.otherPic="
				+ messageChat.otherPic);
		bindAvatar(messageChat);
	}
}
