/*
 * Renders a received text message row: the constructor inflates one layout and caches its child
 * views, both in inherited fields (bubble layout, message text, avatar) and in its own.
 * bindMessage fills those views from a MessageChatEntry, and setListeners sends clicks on the
 * content text to the adapter's listeners. After the text is set, bindMessage asks NobilityManager
 * for a background tied to the author's noble id. The callback compares the position stored in the
 * content view's tag with the position it captured, so a reply that arrives after the view was
 * rebound to another row is not applied.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftTextHolder extends ChatLeftHolder {
	protected TextView contentText;
	private LinearLayout nameLayout;
	private TextView nameText;
	private TextView extraText;

	public ChatLeftTextHolder(Context context, int viewType, int viewTag) {
		super(context, viewType, viewTag);
		itemView = LinearLayout.inflate(context, R.layout.ru, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zl);
		messageText = (TextView) itemView.findViewById(R.id.zj);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
		contentText = (TextView) itemView.findViewById(R.id.zi);
		nameLayout = (LinearLayout) itemView.findViewById(R.id.zh);
		nameText = (TextView) itemView.findViewById(R.id.zk);

		textId = R.id.zj;
		bubbleId = R.id.zl;
		extraText = (TextView) itemView.findViewById(R.id.dpy);
	}
	/**
	 * Returns a new Drawable built from the source's constant state rather than the source itself,
	 * so the shared leftTextBg object is not handed directly to each row's view.
	 */
	public static Drawable copyDrawable(Drawable mStartDrawable){
		Drawable.ConstantState constantState = mStartDrawable.getConstantState();
		return constantState.newDrawable();
	}

	private void bindTextContent(MessageChatEntry message) {
		if (TextUtils.isEmpty(message.content)) {
			contentText.setText("");
		} else {
			if (!message.content.equals(contentText.getText().toString())) {
				contentText.setText(message.emojiText);
			}

		}
		if (message.showName) {
			nameLayout.setVisibility(View.VISIBLE);
			nameText.setText(message.name);
		} else {
			nameLayout.setVisibility(View.GONE);
			// Clearing the name as well as hiding it keeps a recycled view from carrying the
			// previous row's name.
			nameText.setText("");
		}

		if (message.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(message.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		bindAvatar(message);
		if (TextUtils.isEmpty(message.extraInfo)) {
			extraText.setVisibility(View.GONE);
		} else {
			extraText.setVisibility(View.VISIBLE);
			extraText.setText(message.extraInfo);
		}
		LivingLog.logDebug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic="
				+ message.otherPic);
	}

	@Override
	public View getItemView(int viewType) {
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener listener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(listener, longclickListener);
		// The content text gets the listeners only when both are non-null; otherwise only the
		// superclass wiring applies.
		if (listener != null && longclickListener != null) {
			contentText.setOnLongClickListener(longclickListener);
			contentText.setOnClickListener(listener);
		}
	}

	@Override
	public void bindMessage(MessageChatEntry message, final int position) {
		// Only itemType 0 is bound; any other entry leaves the views as they were from the
		// previous binding.
		if (message != null && message.itemType == 0) {
			bindTextContent(message);
			// The position tag is set before the asynchronous noble lookup so the callback below
			// can tell whether this view still shows the same row.
			contentText.setTag(position);
			if(author!=null){
				String nobleId=		author.getNobleId();
				if(!TextUtils.isEmpty(nobleId)){
					NobilityManager.getInstance().getNobleChatBean(nobleId, new NobilityManager.NobleChatCallBack() {
						@Override
						public void onNobleChatResult(LashouChatBean mLashouChatBean) {
							if(contentText!=null){
								// 获取当前 记录位置。
								Object tag = contentText.getTag();
								int rPosition = (int) tag;
								// Example: the lookup starts for position 5, the view is rebound
								// to position 9 before the result arrives, the tag now reads 9,
								// and the background is left unchanged.
								if (rPosition == position) {
									if (mLashouChatBean != null) {
										Drawable copyDrawable = mLashouChatBean.leftTextBg;
										if(copyDrawable!=null){
											contentText.setBackgroundDrawable(ChatLeftTextHolder.copyDrawable(copyDrawable));
										}
									}
								}
							}
						}
					});
				}
			}

		}
	}
}
