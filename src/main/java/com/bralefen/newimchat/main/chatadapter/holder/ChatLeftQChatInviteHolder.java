/*
 * Binds a left-side invite row of viewType 24. The constructor inflates the layout, gives
 * contentView the left chat background and hands itemView to a ChatQchatInviteViewHelper, which
 * later fills the invite content in bindInvite. Each bind then adds an optional detail line, the
 * optional bubble and the avatar, and tags contentView with the adapter position.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftQChatInviteHolder extends ChatLeftHolder {
	protected View contentView;

	private ChatQchatInviteViewHelper inviteHelper = new ChatQchatInviteViewHelper();
	private LinearLayout detailLayout;
	private TextView detailText;

	public ChatLeftQChatInviteHolder(Context context, int screenWidth, int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);

		itemView = LinearLayout.inflate(context, R.layout.jt, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zl);
		messageText = (TextView) itemView.findViewById(R.id.zj);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);

		contentView = itemView.findViewById(R.id.b5s);
		contentView.setBackgroundResource(com.qihoo.qchatkit.R.drawable.fanbingbing_chat_left_back);

		// Hands itemView to the helper once here; bindInvite is then called on each bind.
		inviteHelper.bindViews(itemView);

		detailLayout = (LinearLayout) itemView.findViewById(R.id.zh);
		detailText = (TextView) itemView.findViewById(R.id.zk);

		textId = R.id.zj;
		bubbleId = R.id.zl;
	}

	@Override
	public View getItemView(int type) {
		// Returns the inflated view for any type.
		return this.itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener, longclickListener);
		if (clickListener != null && longclickListener != null) {
			contentView.setOnLongClickListener(longclickListener);
			contentView.setOnClickListener(clickListener);
		}
	}

	@Override
	public void bindMessage(MessageChatEntry messageChat, int position) {
		if (messageChat != null) {
			switch (messageChat.viewType) {
			case 24:
				bindQChatInvite(messageChat);
				// Stores the position on the same view that carries the click and long-click
				// listeners.
				contentView.setTag(position);
				break;
			}
		}
	}

	private void bindQChatInvite(MessageChatEntry messageChat) {
		inviteHelper.bindInvite(messageChat);

		if (messageChat.showDetail) {
			detailLayout.setVisibility(View.VISIBLE);
			detailText.setText(messageChat.detailText);
		} else {
			detailLayout.setVisibility(View.GONE);
			// The text is cleared as well as hidden, so no earlier detail text stays in the view.
			detailText.setText("");
		}

		if (messageChat.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(messageChat.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}

		bindAvatar(messageChat);
		LivingLog.logDebug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
	}
}
