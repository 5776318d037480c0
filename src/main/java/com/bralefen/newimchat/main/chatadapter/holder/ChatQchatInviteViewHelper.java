/*
 * Fills an invite card's title, body, guide text and icon from a QChatInviteSubBean. bindViews
 * must run on the item view before bindInvite, because bindInvite reads the fields it sets.
 * bindInvite acts only on entries of type 18 that carry a sub-bean.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.bean.messagesub.QChatInviteSubBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.R;

public class ChatQchatInviteViewHelper {

	private TextView titleView;
	private TextView bodyText;
	private TextView guideText;
	private SimpleDraweeView iconView;


	public void bindViews(View itemView) {
		titleView = itemView.findViewById(R.id.b5r);
		bodyText = itemView.findViewById(R.id.z5);
		guideText = itemView.findViewById(R.id.b5o);
		iconView = itemView.findViewById(R.id.b5p);
	}
	public void bindInvite(MessageChatEntry entry) {
		if (entry != null && entry.messageSubBean != null && entry.type == 18) {
			QChatInviteSubBean subBean = (QChatInviteSubBean)entry.messageSubBean;
			// The title row is hidden when there is no title, so a recycled view does not keep a
			// stale title.
			if (TextUtils.isEmpty(subBean.title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(subBean.title);
			}
			bodyText.setText(subBean.text);
			guideText.setText(subBean.guide);
			// An icon value of "default" loads a bundled drawable; any other value, including an
			// empty one, goes to the image loader as a URI under the "user_avatar" setting.
			if (!TextUtils.isEmpty(subBean.icon)) {
				if (TextUtils.equals("default", subBean.icon)) {//本地资源
					FrescoImageLoader.getInstance().loadDrawableRes(iconView, com.qihoo.qchatkit.R.drawable.default_logo);
				} else {
					FrescoImageLoader.getInstance().loadImage(iconView, subBean.icon, "user_avatar");
				}
			} else {
				FrescoImageLoader.getInstance().loadImage(iconView, subBean.icon, "user_avatar");
			}

		}
	}

}
