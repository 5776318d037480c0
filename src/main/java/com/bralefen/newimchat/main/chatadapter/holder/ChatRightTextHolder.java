/*
 * Binds a type-1 text message on the right side of the chat. bindMessage calls bindText to fill
 * the content, header, send-status indicators and avatar, then tags the content view with the
 * adapter position. If the author has a noble id, it asks NobilityManager for a chat style and
 * applies that style's right-hand background. The position tag is the state shared between the
 * synchronous bind and the callback, which may arrive after the view was rebound. updateAuthor
 * only stores the author, and the stored author takes effect at the next bindMessage.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatRightTextHolder extends ChatRightHolder {
	private TextView contentText;
	private LinearLayout failLayout;
	private ProgressBar sendProgress;
	private ImageView failIcon;
	private TextView rejectTip;

	public ChatRightTextHolder(Context context, int type,int holderTag) {
		super(context, type,holderTag);
		LivingLog.logDebug("ChatRightTextHolder","this.viewTag==="+this.getSide());
		itemView = LinearLayout.inflate(context, R.layout.s3, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.a1t);
		messageText = (TextView) itemView.findViewById(R.id.a1s);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.a1n);
		contentText = (TextView) itemView.findViewById(R.id.a1q);
		sendProgress = (ProgressBar) itemView.findViewById(R.id.a1p);
		failIcon = (ImageView) itemView.findViewById(R.id.a1m);
		failLayout = (LinearLayout) itemView.findViewById(R.id.a1o);
		rejectTip = (TextView) itemView.findViewById(R.id.a1r);
		textId = R.id.a1s;
		bubbleId = R.id.a1t;
	}

	private void bindText(MessageChatEntry data) {
		if (TextUtils.isEmpty(data.content)) {
			contentText.setText("");
		} else {
			// Rewrites the text only when the displayed string differs from data.content, and the
			// text it sets is emojiText, not content.
			if (!data.content.equals(contentText.getText().toString())) {
				contentText.setText(data.emojiText);
			}
		}
		if (data.showHeader) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(data.headerText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		// Status 0 shows the progress bar, 1 hides every indicator, and 2 shows the fail icon and
		// picks the tip by errorCode; any other status leaves the indicators as the previous bind
		// set them.
		if (data.status == 0) {
			sendProgress.setVisibility(View.VISIBLE);
			failIcon.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
		} else if (data.status == 1) {
			sendProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
		} else if (data.status == 2) {
			sendProgress.setVisibility(View.GONE);
			failIcon.setVisibility(View.VISIBLE);
			// Codes 1615 and 1628 show the same fixed tip, and 1639 shows errorMessage or a fixed
			// fallback when it is empty; any other code hides the tip row but keeps the fail icon
			// visible.
			if (data.errorCode == 1615) {
				failLayout.setVisibility(View.VISIBLE);
				rejectTip.setText("消息已发出，但被对方拒收了");
			}else if (data.errorCode == 1628) {
				failLayout.setVisibility(View.VISIBLE);
				rejectTip.setText("消息已发出，但被对方拒收了");
			}else if (data.errorCode == 1639) {
				failLayout.setVisibility(View.VISIBLE);
				if(TextUtils.isEmpty(data.errorMessage)){
					rejectTip.setText("该消息已屏蔽，请注意社交礼仪");
				}else{
					rejectTip.setText(data.errorMessage);
				}
			} else {
				failLayout.setVisibility(View.GONE);
			}
		}
		// With no author yet, neither the avatar nor onViewReady runs, so the avatar stays as a
		// previous bind left it.
		if (author != null) {
			avatarView.setAuthor(author,
					null, 0, 0);
			onViewReady(contentText);
		}
	}

	@Override
	public View getItemView(int tag) {
		switch (tag) {
		case 1: {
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
		// Nothing is attached unless both listeners are non-null; the fail icon gets only the
		// click listener, while the content text gets both.
		if (mItemOnclickListener != null && mItemOnLongclickListener != null) {
			failIcon.setOnClickListener(mItemOnclickListener);
			contentText.setOnLongClickListener(mItemOnLongclickListener);
			contentText.setOnClickListener(mItemOnclickListener);
		}
	}

	@Override
	public void updateAuthor(AuchorBean user) {
		author = user;
	}

	/**
	 * Does nothing; the author stored by updateAuthor reaches the avatar only inside bindText.
	 */
	@Override
	public void bindAuthor(AuchorBean authorWrap) {
	}

	@Override
	public void bindMessage(MessageChatEntry data, final int position) {
		if (data != null && data.type == 1) {
			bindText(data);
			// Set before the noble lookup so the callback can compare it with the position it
			// captured; if the row is rebound to position 7 before the result for position 3
			// arrives, the tag reads 7 and the background is skipped.
			contentText.setTag(position);
			if (author != null) {
				String nobleId = author.getNobleId();
				if (!TextUtils.isEmpty(nobleId)) {
					NobilityManager.getInstance().getNobleChatBean(nobleId, new NobilityManager.NobleChatCallBack() {
						@Override
						public void onNobleChatResult(LashouChatBean bean) {
							if (contentText != null) {
								// only apply if the view still shows the same position
								int atTag = (int) contentText.getTag();
								if (atTag == position && bean != null) {
									// Only a non-null rightTextBg replaces the background;
									// otherwise the view keeps whatever background it already had,
									// including one from an earlier row.
									if (bean.rightTextBg != null) {
										contentText.setBackgroundDrawable(ChatRightTextHolder.cloneDrawable(bean.rightTextBg));
									}
								}
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Returns a new Drawable built from d's constant state, so each view gets its own instance
	 * with its own bounds and callback; d must have a non-null constant state.
	 */
	public static Drawable cloneDrawable(Drawable d) {
		Drawable.ConstantState constantState = d.getConstantState();
		return constantState.newDrawable();
	}
}
