/*
 * Shared base for the received-message holders, adding bindAvatar on top of ChatHolder; each
 * holder here calls it as the last step of binding.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

class ChatLeftHolder extends ChatHolder {

	public ChatLeftHolder(Context context, int screenWidth, int maxBubblePercent) {
		super(context, screenWidth, maxBubblePercent);
	}

	protected void bindAvatar(MessageChatEntry messageData) {
		LivingLog.logDebug("chat_dev", "ChatLeftHolder---111111");
		// this account falls back to a bundled avatar when it has no picture
		if (TextUtils.equals(messageData.userId, "26398756")) {
			if (TextUtils.isEmpty(messageData.otherPic)) {
				avatarView.setAuthor(null, FrescoImageLoader.getResourceUri(R.drawable.bbi), 0, 0);
			} else {
				fillAuthor(messageData);
			}
		} else {
			fillAuthor(messageData);
		}
		LivingLog.logDebug("chat_dev", "ChatLeftHolder---2222222");
	}
}
