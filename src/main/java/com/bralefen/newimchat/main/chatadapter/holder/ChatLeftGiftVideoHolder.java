/*
 * Binds a left-side row of viewType 14 for a gift video. The title and price come from the gift
 * through formatted string resources, and the thumbnail comes from videoInfo.image. The content
 * width, bubble and avatar are set as in the other left-side holders. The constructor fills the
 * inherited view fields from one inflated layout, and setListeners adds the adapter listeners to
 * the content area.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;

public class ChatLeftGiftVideoHolder extends ChatLeftHolder {

	private RoundedImageView giftIcon;
	private TextView giftTitle;
	private TextView giftPrice;
	private RelativeLayout contentLayout;
	private int bubbleWidth = 0;


	public ChatLeftGiftVideoHolder(Context context, int screenWidth,
			int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);
		// Taken from the inherited maxWidth and written into contentLayout's width on every bind.
		bubbleWidth = maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.jq,null);
		bubbleLayout = (LinearLayout)itemView.findViewById(R.id.zs);
		messageText = (TextView) itemView.findViewById(R.id.zq);
		avatarView = (GoldBorderRoundedView)itemView.findViewById(R.id.y_);
		giftIcon = (RoundedImageView)itemView.findViewById(R.id.zn);
		giftTitle = (TextView)itemView.findViewById(R.id.zr);
		giftPrice = (TextView)itemView.findViewById(R.id.zp);
		contentLayout = (RelativeLayout)itemView.findViewById(R.id.zm);

		textId = R.id.zq;
		bubbleId = R.id.zs;
		
	}

	@Override
	public View getItemView(int type) {
		// Both paths return the same view, so the type has no effect.
		switch(type){
		case 14:
			return itemView;
		}
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener,longclickListener);
		// Only clickListener is checked here, so when it is non-null the long-click listener is
		// set on contentLayout even if it is null.
		if(clickListener != null){
			contentLayout.setOnLongClickListener(longclickListener);
			contentLayout.setOnClickListener(clickListener);
		}
		
	}

	@Override
	public void bindMessage(MessageChatEntry messageChat, int position) {
		if(messageChat != null){
			switch(messageChat.viewType){
			case 14:
				bindGiftVideo(messageChat);
				break;
			}
		}
	}

	private void bindGiftVideo(MessageChatEntry messageChat) {
		// When gift is null, the title and price keep whatever text the views already held.
		if (messageChat.gift != null) {
			if (!TextUtils.isEmpty(messageChat.gift.giftname)) {
				giftTitle.setText(StringUtilsLite.getString(
						R.string.amu, String
								.valueOf(messageChat.gift.giftname)));
			} else {
				giftTitle
						.setText(StringUtilsLite.getString(R.string.amv));
			}
			giftPrice.setText(StringUtilsLite.getString(
					R.string.amq, String.valueOf(messageChat.gift.amount)));
		}

		// Without videoInfo, the icon falls back to a default head drawable from the chat kit's
		// resources, so the slot does not keep an earlier thumbnail.
		if (messageChat.videoInfo != null) {
			FrescoImageLoader.getInstance().loadImage(giftIcon, messageChat.videoInfo.image,"gift");
		} else {
			FrescoImageLoader.getInstance().loadImage(giftIcon,FrescoImageLoader.getResourceUri(com.qihoo.qchatkit.R.drawable.head_default),"gift");
		}

		// The width is reset on each bind because the params object belongs to the recycled view;
		// the cast requires RelativeLayout params.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		lp.width = bubbleWidth;
		contentLayout.setLayoutParams(lp);

		if (messageChat.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(messageChat.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		bindAvatar(messageChat);
	}
}
