/*
 * Renders a sent red-packet row with a packet area of fixed width, a comment line, an optional
 * bubble label and the author avatar. The packet area's width comes from the inherited maxWidth.
 * The comment line falls back to a string resource when the packet or its comment is missing.
 * bindMessage binds only itemType 23, and setListeners attaches the adapter's click and long-click
 * listeners to the packet area.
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
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatRightBeikeRedPacketsHolder extends ChatRightHolder {
	private int bubbleWidth = 0;
	private TextView commentText;
	private RelativeLayout packetLayout;

	public ChatRightBeikeRedPacketsHolder(Context context, int viewType, int viewTag) {
		super(context, viewType, viewTag);
		// Copied from maxWidth after the superclass constructor has run, and applied to
		// packetLayout on every bind.
		bubbleWidth = maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.s2, null);
		LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.a1i);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.a1l);
		messageText = (TextView) itemView.findViewById(R.id.a1j);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.a1g);
		commentText = (TextView) itemView.findViewById(R.id.a1k);
		packetLayout = (RelativeLayout) itemView.findViewById(R.id.a1e);

		textId = R.id.a1j;
		bubbleId = R.id.a1l;
	}

	private void bindPacket(MessageChatEntry entry) {
		// Both a missing red packet and an empty comment fall back to the same resource string.
		if (entry.redPacket != null && !TextUtils.isEmpty(entry.redPacket.comment)) {
			commentText.setText(entry.redPacket.comment);
		} else {
			commentText.setText(StringUtilsLite.getString(R.string.amm));
		}
		if (entry.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(entry.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		// The cast requires packetLayout's parent to be a LinearLayout. The width is reset on each
		// bind, so every row shows the packet at the same size whatever a recycled view held
		// before.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) packetLayout.getLayoutParams();
		layoutParams.width = bubbleWidth;
		packetLayout.setLayoutParams(layoutParams);

		if (author != null) {
			avatarView.setAuthor(author, null, 0, 0);
		}

	}

	@Override
	public View getItemView(int viewType) {
		if (viewType == 23) {
			return itemView;
		} else {
			return itemView;
		}
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener listener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(listener, longclickListener);
		// The packet area gets the listeners only when both are non-null; otherwise only the
		// superclass wiring applies.
		if (listener != null && longclickListener != null) {
			packetLayout.setOnLongClickListener(longclickListener);
			packetLayout.setOnClickListener(listener);
		}
	}

	@Override
	public void bindMessage(MessageChatEntry message, int position) {
		if (message != null && message.itemType == 23) {
			bindPacket(message);
		}
	}

}
