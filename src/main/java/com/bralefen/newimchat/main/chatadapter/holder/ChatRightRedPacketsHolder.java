/*
 * Binds a type-8 red-packet message on the right side of the chat. The constructor inflates the
 * layout and fills the views and ids inherited from ChatRightHolder. bindMessage filters on the
 * type and hands off to bindRedPacket, which sets the comment line, the optional header bubble,
 * the card width and the avatar. setListeners adds the adapter's click and long-click handlers to
 * the card itself, on top of whatever the parent attaches.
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

public class ChatRightRedPacketsHolder extends ChatRightHolder {

	private TextView commentText;

	private RelativeLayout packetLayout;

	private int bubbleWidth = 0;
	
	public ChatRightRedPacketsHolder(Context context, int type,int holderTag) {
		super(context, type,holderTag);
		// Taken from the parent's maxWidth before any view exists; every bind re-applies it to the
		// card, so a recycled row cannot keep a different width.
		bubbleWidth = maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.s2, null);
		LinearLayout layout = (LinearLayout) itemView.findViewById(R.id.a1i);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.a1l);
		messageText = (TextView) itemView.findViewById(R.id.a1j);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.a1g);
		commentText = (TextView) itemView.findViewById(R.id.a1k);
		packetLayout = (RelativeLayout) itemView.findViewById(R.id.a1e);
		textId = R.id.a1j;
		bubbleId = R.id.a1l;
	}

	private void bindRedPacket(final MessageChatEntry data) {
		// A missing redPacket and an empty comment both fall back to the same string resource, so
		// the line never keeps the previous row's text.
		if (data.redPacket != null
				&& !TextUtils.isEmpty(data.redPacket.comment)) {
			commentText.setText(data.redPacket.comment);
		}else{
			commentText.setText(StringUtilsLite.getString(R.string.amm));
		}
		if (data.showHeader) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(data.headerText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		// The cast requires packetLayout's parent to be a LinearLayout; any other parent in the
		// layout would throw ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) packetLayout
				.getLayoutParams();
		lp.width = bubbleWidth;
		packetLayout.setLayoutParams(lp);
		if (author != null) {
			avatarView.setAuthor(author,
					null, 0, 0);
		}
	}
	
	@Override
	public View getItemView(int tag) {
		switch (tag) {
		case 8: {
			return itemView;
		}
		default:
			return itemView;
		}
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener mItemOnclickListener,
			ChatAdapter.ChatAdapterOnLongclickListener mItemOnLongclickListener) {
		super.setListeners(mItemOnclickListener, mItemOnLongclickListener);
		// Listeners are attached only when both are non-null; if either is null, the card keeps
		// whatever handlers it had before.
		if (mItemOnclickListener != null && mItemOnLongclickListener != null) {
			packetLayout.setOnLongClickListener(mItemOnLongclickListener);
			packetLayout.setOnClickListener(mItemOnclickListener);
		}
	}

	@Override
	public void bindMessage(MessageChatEntry data, int position) {
		// A null message or any other type returns without touching the views, so they keep the
		// last bound message.
		if (data != null && data.type == 8) {
			bindRedPacket(data);
		}
	}

}
