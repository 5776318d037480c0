/*
 * Binds a left-side image row. It sizes the image view from the message's imageWidth and
 * imageHeight, loads the picture through ImageDealing into a separate drawee view, and then sets
 * the optional bubble and avatar. Unlike the other holders, bindMessage binds without checking
 * viewType.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.dealing.ImageDealing;
import com.bralefen.imchat.imchatview.CutImageView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftImageHolder extends ChatLeftHolder{
	private RelativeLayout contentLayout;
	private SimpleDraweeView photoImage;
	private CutImageView cutImage;
	
	public ChatLeftImageHolder(Context context, int screenWidth,
							   int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);
		itemView = LinearLayout.inflate(context, R.layout.rs,null);
		bubbleLayout = (LinearLayout)itemView.findViewById(R.id.zy);
		messageText = (TextView) itemView.findViewById(R.id.zx);
		avatarView = (GoldBorderRoundedView)itemView.findViewById(R.id.y_);
		cutImage = (CutImageView) itemView.findViewById(R.id.zu);
		photoImage = (SimpleDraweeView) itemView.findViewById(R.id.zt);
		contentLayout = (RelativeLayout) itemView.findViewById(R.id.zw);

		// Stores the bubble text and layout ids in the inherited fields.
		textId = R.id.zx;
		bubbleId = R.id.zy;
	}

	@Override
	public View getItemView(int type) {
		// Returns the one inflated view for any type.
		switch(type){
		case 4:
			return itemView;
		}
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener,longclickListener);
		// Listeners go on contentLayout rather than on the image views, and only when both are
		// non-null.
		if(clickListener != null && longclickListener != null){
			contentLayout.setOnLongClickListener(longclickListener);
			contentLayout.setOnClickListener(clickListener);
		}
		
	}

	@Override
	public void bindMessage(MessageChatEntry messageChat,int position) {
		bindImage(messageChat);
	}
	private void bindImage(MessageChatEntry messageChat) {
		// The size comes from fields the message already carries, cast to int; the params must be
		// RelativeLayout params or the cast throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cutImage
				.getLayoutParams();
		lp.height = (int) messageChat.imageHeight;
		lp.width = (int) messageChat.imageWidth;
		cutImage.setLayoutParams(lp);
		LivingLog.logDebug("chat_dev",
				"imageHeight===" + messageChat.imageHeight + "  imageWidth=="
						+ messageChat.imageWidth);
		// url2 is used when it is non-empty, else url; a null imageParam passes a null url to the
		// loader.
		ImageDealing.getInstance().loadImage(photoImage, messageChat.imageParam == null ? null
				: (TextUtils.isEmpty(messageChat.imageParam.url2) ? messageChat.imageParam.url : messageChat.imageParam.url2));

		if (messageChat.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(messageChat.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		bindAvatar(messageChat);
	}

}
