/*
 * Builds the right-side chat row for a group invite card, with an optional bubble line and the
 * author's avatar. The constructor inflates the row and looks up its views, `setListeners` adds
 * the shared click and long-click listeners to the card, and `bindMessage` fills the row from a
 * message entry. Only entries of view type 25 are bound; each bind tags the card with the row
 * position.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

/**
 * Right-side chat row for group chat invites the user sent (viewType 25); the invite card views
 * are filled by ChatQchatInviteViewHelper, as on the left side.
 */
public class ChatRightQChatInviteHolder extends ChatRightHolder {
	protected View contentView;

	private ChatQchatInviteViewHelper inviteHelper = new ChatQchatInviteViewHelper();

	public ChatRightQChatInviteHolder(Context context, int type, int maxWidth) {
		super(context, type, maxWidth);
		// `itemView` is replaced by the inflated layout before any lookup, so every `findViewById`
		// below searches this layout.
		itemView = LinearLayout.inflate(context, R.layout.chat_right_qchat_invite, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.a1t);
		messageText = (TextView) itemView.findViewById(R.id.a1s);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.a1n);
		contentView = itemView.findViewById(R.id.b5s);
		contentView.setBackgroundResource(R.drawable.oj);
		// The helper looks up the card views in `itemView` once here; `bindInvite` then fills
		// those same views on every bind.
		inviteHelper.bindViews(itemView);
		// `textId` and `bubbleId` carry the same ids as `messageText` and `bubbleLayout`; the
		// parent class reads them.
		textId = R.id.a1s;
		bubbleId = R.id.a1t;
	}

	@Override
	public View getItemView(int type) {
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener, longclickListener);
		// The card gets listeners only when both are non-null; otherwise it keeps whatever
		// listeners it had.
		if (clickListener != null && longclickListener != null) {
			contentView.setOnLongClickListener(longclickListener);
			contentView.setOnClickListener(clickListener);
		}
	}

	@Override
	public void bindMessage(MessageChatEntry messageChat, int position) {
		// A null entry or any other view type leaves the row as the previous bind left it.
		if (messageChat != null && messageChat.viewType == 25) {
			inviteHelper.bindInvite(messageChat);
			if (messageChat.showBubble) {
				bubbleLayout.setVisibility(View.VISIBLE);
				messageText.setText(messageChat.bubbleText);
			} else {
				bubbleLayout.setVisibility(View.GONE);
			}
			// With no author the avatar keeps the picture from the last bind.
			if (author != null) {
				avatarView.setAuthor(author, null, 0, 0);
			}
			// The card's tag is the row position, so a listener given the card view can read which
			// row it belongs to.
			contentView.setTag(position);
		}
	}
}
