/*
 * Renders a sent card row. It hands the card's contents to a ChatCardViewHelper and adds the
 * bubble label and author avatar around it. The extra constructor argument picks the variant: 27
 * selects a separate layout with zero padding, and rounds only the top-left corner of the icon.
 * Any other value uses the default layout. bindMessage binds only itemTypes 20 and 27 and stores
 * the row position in cardView's tag, and the click and long-click listeners go on cardView.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatRightCardHolder extends ChatRightHolder {
	private ChatCardViewHelper cardHelper = new ChatCardViewHelper();
	protected View cardView;

	public ChatRightCardHolder(Context context, int viewType, int viewTag,
			int siRightBusinessCard) {
		super(context, viewType, viewTag);
		boolean sendAd = siRightBusinessCard == 27;
		itemView = LinearLayout.inflate(context, sendAd ? R.layout.rz
				: R.layout.ry, null);
		bubbleLayout = (LinearLayout) itemView.findViewById(R.id.a1t);
		messageText = (TextView) itemView.findViewById(R.id.a1s);
		avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.a1n);
		cardView = itemView.findViewById(R.id.b5t);
		// The background is set before the padding is cleared, so the variant-27 card ends up with
		// no padding.
		cardView.setBackgroundResource(R.drawable.oj);
		if (sendAd) {
			cardView.setPadding(0, 0, 0, 0);
		}
		// The helper looks up its views in the inflated layout here; the icon view used for
		// rounding is read from it afterwards.
		cardHelper.findViews(itemView);

		if(sendAd){
			roundTopCorners(cardHelper.getIconView());
		}

		textId = R.id.a1s;
		bubbleId = R.id.a1t;
	}

	/**
	 * Only adjusts existing RoundingParams: with no view, no context or no rounding params it
	 * returns and leaves the icon unchanged. The radius comes from a dimension resource and is set
	 * on the top-left corner only, with the other three at 0. The params are then written back so
	 * the hierarchy applies them.
	 */
	private void roundTopCorners(SimpleDraweeView iconView) {
		if (iconView == null) {
			return;
		}
		Context context = iconView.getContext();
		if (context == null) {
			return;
		}
		RoundingParams roundingParams = iconView.getHierarchy().getRoundingParams();
		if(roundingParams == null) {
			return;
		}
		float radius = DisplayUtils.getDimension(context,
				R.dimen.ok);
		roundingParams.setCornersRadii(radius, 0, 0, 0);
		iconView.getHierarchy().setRoundingParams(roundingParams);
	}

	private void bindCard(MessageChatEntry entry) {
		// The helper binds the card's own fields first; the bubble label and avatar of this row
		// are set after it.
		cardHelper.bindEntry(entry);

		if (entry.showBubble) {
			bubbleLayout.setVisibility(View.VISIBLE);
			messageText.setText(entry.bubbleText);
		} else {
			bubbleLayout.setVisibility(View.GONE);
		}
		if (author != null) {
			avatarView.setAuthor(author, null, 0, 0);
		}
		LivingLog.logDebug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic="
				+ entry.otherPic);
	}

	@Override
	public View getItemView(int viewType) {
		return itemView;
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener listener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
		super.setListeners(listener, longclickListener);
		if (listener != null && longclickListener != null) {
			cardView.setOnLongClickListener(longclickListener);
			cardView.setOnClickListener(listener);
		}
	}

	@Override
	public void bindMessage(MessageChatEntry bean, int position) {
		if (bean != null
				&& (bean.itemType == 20 || bean.itemType == 27)) {
			bindCard(bean);
			cardView.setTag(position);
		}
	}

}
