/*
 * Base for the incoming-message holders above, adding to ChatHolder an avatar step that each of
 * them calls at the end of its bind.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

class ChatLeftHolder extends ChatHolder {

	public ChatLeftHolder(Context context, int type, int listenerType) {
		super(context,type,listenerType);
	}

	 // A fixed account without its own picture gets the built-in default avatar.
	 protected void bindAvatar2(MessageChatEntry messageChat){
	    	LivingLog.d("tester","ChatLeftHolder---111111");
	    	// TextUtils.equals treats a null otherUid as no match. That uid with a non-empty
	    	// picture, and every other uid, goes through the inherited bindAvatar.
	    	if(TextUtils.equals(messageChat.otherUid,"26398756")){
		        if(TextUtils.isEmpty(messageChat.otherPic)){
		        	avatarView.showAvatar(null,FrescoImageLoader.getResourceUri(R.drawable.b0s),0,0);
	
		        }else {
		        	bindAvatar(messageChat);
		        }
	        }else {
	        	bindAvatar(messageChat);
	        }
	    	LivingLog.d("tester","ChatLeftHolder---2222222");
		}
}
