/*
 * Binds a left-side chat row of viewType 10 that shows an animated emoji. The constructor inflates
 * one layout and stores its views in fields inherited from ChatLeftHolder, and setListeners adds
 * click handling to the image. bindMessage sends type 10 to bindEmoji. bindEmoji looks up the
 * message's gifKey in EmojiHelper.emojiModels and plays the matching drawable through a Fresco
 * controller. It then sets the optional bubble text and finishes with the inherited bindAvatar.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftGIFHolder extends ChatLeftHolder {
	private SimpleDraweeView gifImage;

	public ChatLeftGIFHolder(Context context, int screenWidth, int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);
		itemView = LinearLayout.inflate(context, R.layout.ro, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.z4);
		messageText = (TextView) itemView.findViewById(R.id.z3);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
		gifImage = (SimpleDraweeView) itemView.findViewById(R.id.z2);

		// Stores the ids of the bubble text view and the bubble layout in inherited fields; they
		// match the views looked up just above.
		textId = R.id.z3;
		bubbleId = R.id.z4;
	}

	@Override
	public View getItemView(int type) {
		// Every type returns the same inflated view; case 10 changes nothing.
		switch (type) {
		case 10:
			break;
		}
		return itemView;

	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener, longclickListener);
		// The image gets listeners only when both are non-null, while the base class call above
		// runs either way.
		if (clickListener != null && longclickListener != null) {
			gifImage.setOnLongClickListener(longclickListener);
			gifImage.setOnClickListener(clickListener);
		}

	}

	@Override
	public void bindMessage(MessageChatEntry messageChat, int position) {
		if (messageChat != null) {
			// A null message or any viewType other than 10 leaves the row as it was last bound.
			switch (messageChat.viewType) {
			case 10:
				bindEmoji(messageChat, position);
				break;
			}
		}
	}

	private void bindEmoji(MessageChatEntry messageChat, int position) {
		// An unknown emojiKey yields null and the image is cleared, so a recycled row does not
		// show an earlier emoji.
		EmojiModel emojiModel = EmojiHelper.emojiModels.get(messageChat.gifKey);
		if (emojiModel != null) {
			// Builds a res URI from emojiOrder, which holds an animated emoji's drawable id, e.g.
			// 2131230720 gives "res:/2131230720".
			Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(emojiModel.emojiOrder)).build();
			// With autoplay on, the animation starts as soon as the drawable loads, without a
			// separate start call.
			AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
					.setAutoPlayAnimations(true).build();
			gifImage.setController(draweeController);
		} else {
			gifImage.setController(null);
		}

		// The bubble is hidden with GONE rather than INVISIBLE, so it takes no space in the row.
		if (messageChat.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(messageChat.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		LivingLog.logDebug("ChatLeftGIFHolder", "gif消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
		bindAvatar(messageChat);
	}
}
