/*
 * Renders a sent voice message whose bubble width grows with the clip's duration and whose
 * controls follow the send status. bindMessage acts only on itemType 18 and calls bindAudio.
 * bindAudio switches on status 0, 1 or 2 to show, in turn, a progress bar, the voice bubble, or a
 * failure icon with an optional rejection note. It calls bindVoice for the duration text, the
 * width and the play animation. The width limits are fixed in the constructor at 50dp and half the
 * screen width.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.AudioInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatRightAudioHolder extends ChatRightHolder {
	protected View bubbleView;
	private TextView durationText;
	private ImageView voiceIcon;
	private ProgressBar sendProgress;
	private ImageView failIcon;
	private LinearLayout rejectLayout;
	private TextView rejectText;
	private int minBubbleWidth;
	private int maxBubbleWidth;

	public ChatRightAudioHolder(Context context, int viewType, int viewTag) {
		super(context, viewType, viewTag);
		LivingLog.logDebug("ChatRightAudioHolder", "this.viewTag==="
				+ this.getSide());
		itemView = LinearLayout.inflate(context, R.layout.rw, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.a1t);
		messageText = (TextView) itemView.findViewById(R.id.a1s);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.a1n);
		bubbleView = itemView.findViewById(R.id.a0p);
		durationText = (TextView) itemView.findViewById(R.id.a0q);
		voiceIcon = (ImageView) itemView.findViewById(R.id.a0r);
		sendProgress = (ProgressBar) itemView.findViewById(R.id.a0s);
		failIcon = (ImageView) itemView.findViewById(R.id.a0t);
		rejectLayout = (LinearLayout) itemView.findViewById(R.id.a1o);
		rejectText = (TextView) itemView.findViewById(R.id.a1r);

		minBubbleWidth = DisplayUtils.dip2px(50.0f);
		maxBubbleWidth = DisplayUtils.getScreenWidth() / 2;

		textId = R.id.a1s;
		bubbleId = R.id.a1t;
	}

	/**
	 * Maps seconds to a width: under 2 gives the minimum, over 60 the maximum, and 2 to 60 scales
	 * linearly up from the minimum by duration/60. With a minimum of 150 px and a maximum of 540
	 * px, 30 s gives 150 + 390 * 0.5 = 345 px.
	 */
	private int computeBubbleWidth(int duration) {
		if (duration < 2) {
			return minBubbleWidth;
		} else if (duration > 60) {
			return maxBubbleWidth;
		} else {
			float delta = duration / 60.0f;
			int width = (int) (minBubbleWidth
					+ (maxBubbleWidth - minBubbleWidth) * delta);
			return width;
		}
	}

	private void bindAudio(MessageChatEntry message) {
		if (message.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(message.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}

		// Statuses other than 0, 1 and 2 leave the progress, failure, duration and reject views as
		// they were from the previous binding.
		switch (message.status) {
		case 0: {// 发送中
			sendProgress.setVisibility(View.VISIBLE);
			failIcon.setVisibility(View.GONE);
			// While sending, the bubble is pinned to the minimum width and the duration and icon
			// are hidden, since a recycled view may still carry the size of an earlier clip.
			ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = minBubbleWidth;
				bubbleView.setLayoutParams(layoutParams);
			}
			durationText.setVisibility(View.GONE);
			voiceIcon.setVisibility(View.GONE);
			rejectLayout.setVisibility(View.GONE);
		}
			break;
		case 1: {
			sendProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.GONE);
			bindVoice(message.audioInfo, true);
			rejectLayout.setVisibility(View.GONE);

		}
			break;
		case 2: {
			sendProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.VISIBLE);
			bindVoice(message.audioInfo, false);
			// Error codes 1615 and 1628 share a fixed rejection note. Code 1639 shows the entry's
			// tipText, falling back to a fixed text when it is empty. Any other code shows only
			// the failure icon.
			if (message.errorCode == 1615 || message.errorCode == 1628) {
				rejectLayout.setVisibility(View.VISIBLE);
				rejectText.setText("消息已发出，但被对方拒收了");
			} else if (message.errorCode == 1639) {
				rejectLayout.setVisibility(View.VISIBLE);
				rejectText
						.setText(TextUtils.isEmpty(message.tipText) ? "该消息已屏蔽，请注意社交礼仪"
								: message.tipText);
			} else {
				rejectLayout.setVisibility(View.GONE);
			}

		}
			break;
		}
		if (author != null) {
			avatarView.setAuthor(author, null, 0, 0);
		}

	}

	/**
	 * Both branches of sent set the same views in the same way, so sent and failed clips show the
	 * same duration and width.
	 */
	private void bindVoice(AudioInfo audio, boolean sent) {
		if (audio != null) {
			if (sent) {
				durationText.setVisibility(View.VISIBLE);
				voiceIcon.setVisibility(View.VISIBLE);

				// The cast to int truncates the stored duration before scaling; for example, a
				// 12-second clip shows 12″ and gets the width computeBubbleWidth gives for 12.
				durationText.setText(audio.duration + "″");
				int width = computeBubbleWidth((int) audio.duration);
				ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.width = width;
					bubbleView.setLayoutParams(layoutParams);
				}

			} else {
				durationText.setVisibility(View.VISIBLE);
				voiceIcon.setVisibility(View.VISIBLE);
				durationText.setText(audio.duration + "″");
				int width = computeBubbleWidth((int) audio.duration);
				ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
				if (layoutParams != null) {
					layoutParams.width = width;
					bubbleView.setLayoutParams(layoutParams);
				}

			}
			AnimationDrawable animationDrawable = null;
			// A playing clip gets the animated drawable, which is started. Otherwise the static
			// icon replaces it, which also drops an animation left by an earlier bind.
			if (audio.isPlaying) {
				animationDrawable = (AnimationDrawable) voiceIcon
						.getResources().getDrawable(
								R.drawable.us);
				voiceIcon.setImageDrawable(animationDrawable);
				animationDrawable.start();
			} else {
				voiceIcon.setImageResource(R.drawable.ar_);
			}

		}
	}

	@Override
	public View getItemView(int viewType) {
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener listener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(listener, longclickListener);
		// Listeners are attached only when both are non-null, and the failure icon takes the click
		// listener too. bindMessage stores the row position in bubbleView's tag.
		if (listener != null && longclickListener != null) {
			failIcon.setOnClickListener(listener);
			bubbleView.setOnLongClickListener(longclickListener);
			bubbleView.setOnClickListener(listener);
		}
	}

	@Override
	public void updateAuthor(AuchorBean bean) {
		this.author = bean;
	}

	@Override
	public void bindMessage(MessageChatEntry message, int position) {
		if (message != null
				&& message.itemType == 18) {
			bindAudio(message);
			bubbleView.setTag(position);

		}
	}

}
