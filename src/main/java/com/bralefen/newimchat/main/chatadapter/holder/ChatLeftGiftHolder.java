/*
 * Binds a left-side gift row of viewType 5 in one of three looks chosen from the gift data. A
 * plain received gift shows when gift.relativeInfo is null, an unopened box when giftBoxState is
 * 1, and an opened gift otherwise. Each look sets the icon, title, price, both text colours, the
 * reply-button text and both backgrounds, so a recycled row never keeps another look's styling.
 * Every bind with a gift then sets the content width to the inherited maxWidth and sets the
 * optional bubble, the avatar and the gift tip. The message's playGiftAnim flag triggers a
 * one-shot scale animation.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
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

public class ChatLeftGiftHolder extends ChatLeftHolder {
	private LinearLayout container;
	private TextView messageText2;
	private RoundedImageView giftIcon;
	private TextView giftTitle;
	private TextView priceText;
	private RelativeLayout contentLayout;
	private Button replyButton;
	/**
	 * Copied from the inherited maxWidth in the constructor and applied to contentLayout on every
	 * bind.
	 */
	private int bubbleWidth = 0;
	private TextView commentText;

	public ChatLeftGiftHolder(Context context, int screenWidth, int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);
		bubbleWidth = maxWidth;
		itemView = LinearLayout.inflate(context, R.layout.rr, null);
		container = (LinearLayout) itemView.findViewById(R.id.zb);
		messageText2 = (TextView) itemView.findViewById(R.id.z_);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
		giftIcon = (RoundedImageView) itemView.findViewById(R.id.z8);
		giftTitle = (TextView) itemView.findViewById(R.id.za);
		priceText = (TextView) itemView.findViewById(R.id.z9);
		contentLayout = (RelativeLayout) itemView.findViewById(R.id.z7);
		replyButton = (Button) itemView.findViewById(R.id.z6);

		textId = R.id.z_;
		bubbleId = R.id.zb;
		commentText = (TextView) itemView.findViewById(R.id.dpy);
	}

	@Override
	public View getItemView(int type) {
		switch (type) {
		case 5:
			break;
		}
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener clickListener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(clickListener, longclickListener);
		// The reply button gets only the click listener; long presses are handled on contentLayout
		// alone.
		if (clickListener != null && longclickListener != null) {
			contentLayout.setOnLongClickListener(longclickListener);
			contentLayout.setOnClickListener(clickListener);
			replyButton.setOnClickListener(clickListener);
		}

	}

	@Override
	public void bindMessage(MessageChatEntry messageChat, int position) {
		if (messageChat != null) {
			switch (messageChat.viewType) {
			case 5:
				bindGift(messageChat);
				break;
			}
		}
	}

	private void bindGift(MessageChatEntry messageChat) {
		// With no gift, the method returns before touching any view, including the bubble, avatar
		// and tip.
		if (messageChat.gift == null) {
			return;
		}

		if (messageChat.gift.relativeInfo == null) {
			FrescoImageLoader.getInstance().loadImage(giftIcon, messageChat.gift.icon,"gift");
			if (!TextUtils.isEmpty(messageChat.gift.giftname)) {
				// In this look the title always says 1, and the price line shows the bare amount
				// with no multiplying.
				giftTitle.setText("收到1个" + messageChat.gift.giftname);
			} else {
				giftTitle.setText(StringUtilsLite.getString(R.string.anl));
			}
			giftTitle.setTextColor(Color.parseColor("#333333"));

			priceText.setText("快呀币" + messageChat.gift.amount);
			priceText.setTextColor(Color.parseColor("#999999"));

			replyButton.setText("回个礼");
			contentLayout.setBackgroundResource(R.drawable.azj);
			replyButton.setBackgroundResource(R.drawable.qs);

		} else {
			// Quantity is customRepeat.number when that is positive, else 1 when gift.property
			// exists, else it stays 0. For example, number 3 with amount 20 shows a value of 60,
			// while with neither source the value shows 0.
			int count = 0;
			if (messageChat.gift.relativeInfo != null && messageChat.gift.relativeInfo.customRepeat != null
					&& messageChat.gift.relativeInfo.customRepeat.number > 0) {
				count = (int) messageChat.gift.relativeInfo.customRepeat.number;
			} else if (messageChat.gift.property != null) {
				count = 1;
			}

			// State 1 shows a fixed box image and white text in place of the gift icon, and the
			// button reads as an open action.
			if (messageChat.giftBoxState == 1) {
				FrescoImageLoader.getInstance().loadResource(giftIcon, R.drawable.b86);
				giftTitle.setText("收到一份礼物");
				giftTitle.setTextColor(Color.WHITE);
				priceText.setTextColor(Color.WHITE);
				priceText.setText("价值" + messageChat.gift.amount * count
						+ "快呀币");
				replyButton.setText("点击拆开");
				contentLayout.setBackgroundResource(R.drawable.azl);
				replyButton.setBackgroundResource(R.drawable.qr);
			} else {
				// Clearing the flag before playing makes the pop run once per message, not again
				// each time the row is rebound while scrolling.
				if (messageChat.playGiftAnim == 1) {
					messageChat.playGiftAnim = 0;
					playScaleAnimation();
				}

				FrescoImageLoader.getInstance().loadImage(giftIcon, messageChat.gift.icon,"gift");
				if (!TextUtils.isEmpty(messageChat.gift.giftname)) {
					giftTitle
							.setText("收到" + count + "个" + messageChat.gift.giftname);
				} else {
					giftTitle.setText(StringUtilsLite.getString(R.string.anl));
				}
				priceText.setTextColor(Color.parseColor("#999999"));
				giftTitle.setTextColor(Color.parseColor("#333333"));

				priceText.setText("价值"
						+ messageChat.gift.amount * count + "快呀币");
				replyButton.setText("回个礼");
				contentLayout.setBackgroundResource(R.drawable.azj);
				replyButton.setBackgroundResource(R.drawable.qs);
			}
		}

		// The cast requires contentLayout's params to be RelativeLayout params. The width is reset
		// on each bind because the params object belongs to the reused view.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		lp.width = bubbleWidth;
		contentLayout.setLayoutParams(lp);

		if (messageChat.showBubble) {
			container.setVisibility(View.VISIBLE);
			messageText2.setText(messageChat.bubbleText);
		} else {
			container.setVisibility(View.GONE);
		}

		bindAvatar(messageChat);
		// The tip line is GONE for a null or empty giftTip, so no earlier row's tip text is shown.
		if (TextUtils.isEmpty(messageChat.giftTip)) {
			commentText.setVisibility(View.GONE);
		} else {
			commentText.setVisibility(View.VISIBLE);
			commentText.setText(messageChat.giftTip);
		}
	}
	
	/**
	 * Scales giftIcon to twice its size and back on both axes together over 600 ms, slowing toward
	 * the end of the run.
	 */
	public void playScaleAnimation() {
		AnimatorSet ass = new AnimatorSet();
		 ObjectAnimator anim1 = ObjectAnimator.ofFloat(giftIcon,"scaleY",1.0f, 2f, 1.0f);
		 ObjectAnimator anim2 = ObjectAnimator.ofFloat(giftIcon, "scaleX",1.0f, 2f, 1.0f);
		ass.setInterpolator(new DecelerateInterpolator());
		ass.play(anim1).with(anim2);
		ass.setDuration(600);
	    ass.start();
	}
}
