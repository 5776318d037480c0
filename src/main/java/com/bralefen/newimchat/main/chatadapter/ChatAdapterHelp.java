package com.bralefen.newimchat.main.chatadapter;

import android.content.Context;

import com.bralefen.newimchat.main.chatadapter.holder.ChatBaseHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftAudioHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftBeikeRedPacketsHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftCardHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftGIFHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftGiftHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftGiftVideoHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftImageHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftQChatInviteHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftRedPacketsHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLeftTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatLiveGuideHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRecallTipHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRedPacketsTishiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightAudioHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightBeikeRedPacketsHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightCardHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightGIFHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightGiftHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightGiftVideoHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightImageHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightQChatInviteHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightRedPacketsHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightTextHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatTishiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.GeneralTishii;
import com.bralefen.newimchat.main.chatadapter.holder.LaHeiTiShiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.PengpengHolder;

/**
 * Builds the row holder for a chat list item from its view type, passing the same context and chat
 * type to every holder.
 */
public class ChatAdapterHelp {
	
	private Context context = null;
	private int chatType = -1;
	
	public ChatAdapterHelp(Context context, int chatType){
		this.context = context;
		this.chatType = chatType;
	}
	
	 /**
	  * Maps each view type to exactly one holder class; any type not listed here returns null, so
	  * callers must handle null before inflating a row.
	  */
	 public ChatBaseHolder createHolder( int viewType,int side){
        	if(viewType== 0) {
        		ChatLeftTextHolder chatLeftTextHolder = new ChatLeftTextHolder(context,chatType, side);
        		return chatLeftTextHolder;
        	}
        	else if(viewType== 1) {
        		ChatRightTextHolder chatRightTextHolder = new ChatRightTextHolder(context,chatType, side);
        		return chatRightTextHolder;
        	}
        	else if(viewType == 2) {
        		ChatTishiHolder chatTishiHolder = new ChatTishiHolder(context,chatType, side);
        		return chatTishiHolder;
        	}
			else if(viewType== 21) {
				ChatRecallTipHolder chatRecallTipHolder = new ChatRecallTipHolder(context,chatType, side);
				return chatRecallTipHolder;
			}
        	else if(viewType== 3) {
        		ChatLeftImageHolder chatLeftImageHolder = new ChatLeftImageHolder(context,chatType, side);
        		return chatLeftImageHolder;
        	}
        	else if(viewType== 4) {
        		ChatRightImageHolder chatRightImageHolder = new ChatRightImageHolder(context,chatType, side);
        		return chatRightImageHolder;
        	}
        	else if(viewType== 9) {
        		ChatRedPacketsTishiHolder chatRedPacketsTishiHolder = new ChatRedPacketsTishiHolder(context,chatType, side);
        		return chatRedPacketsTishiHolder;
        	}
        	else if(viewType== 6) {
        		ChatRightGiftHolder chatRightGiftHolder = new ChatRightGiftHolder(context,chatType, side);
        		return chatRightGiftHolder;
        	}
        	else if(viewType== 5) {
        		ChatLeftGiftHolder chatLeftGiftHolder = new ChatLeftGiftHolder(context,chatType, side);
        		return chatLeftGiftHolder;
        	}
        	else if(viewType== 7) {
        		ChatLeftRedPacketsHolder chatLeftRedPacketsHolder = new ChatLeftRedPacketsHolder(context,chatType, side);
        		return chatLeftRedPacketsHolder;
        	}
        	else if(viewType== 22) {
        		ChatLeftBeikeRedPacketsHolder chatLeftBeikeRedPacketsHolder = new ChatLeftBeikeRedPacketsHolder(context,chatType, side);
        		return chatLeftBeikeRedPacketsHolder;
        	}
        	else if(viewType== 8) {
        		ChatRightRedPacketsHolder chatRightRedPacketsHolder = new ChatRightRedPacketsHolder(context,chatType, side);
        		return chatRightRedPacketsHolder;
        	}
        	else if(viewType== 23) {
				ChatRightBeikeRedPacketsHolder chatRightBeikeRedPacketsHolder = new ChatRightBeikeRedPacketsHolder(context,chatType, side);
				return chatRightBeikeRedPacketsHolder;
			}
        	else if(viewType== 10) {
        		ChatLeftGIFHolder chatLeftGIFHolder = new ChatLeftGIFHolder(context,chatType, side);
        		return chatLeftGIFHolder;
        	}
        	else if(viewType== 11) {
        		ChatRightGIFHolder chatRightGIFHolder = new ChatRightGIFHolder(context,chatType, side);
        		return chatRightGIFHolder;
        	}
        	else if(viewType== 12) {
        		GeneralTishii chatTishiHolder = new GeneralTishii(context,chatType, side);
        		return chatTishiHolder;
        	}
        	else if(viewType== 13) {
        		LaHeiTiShiHolder chatLaHeiTiShi = new LaHeiTiShiHolder(context,chatType, side);
        		return chatLaHeiTiShi;
        	}
        	else if(viewType == 14) {
				ChatLeftGiftVideoHolder leftGiftVideoHolder = new ChatLeftGiftVideoHolder(context,chatType, side);
				return leftGiftVideoHolder;
			}
			else if(viewType == 15) {
				ChatRightGiftVideoHolder rightGiftVideoHolder = new ChatRightGiftVideoHolder(context,chatType, side);
				return rightGiftVideoHolder;
			}
			else if(viewType == 16) {
				PengpengHolder pengpengHolder = new PengpengHolder(context,chatType, side);
				return pengpengHolder;
			}
			else if(viewType == 17) {
				ChatLeftAudioHolder audioHolder = new ChatLeftAudioHolder(context,chatType, side);
				return audioHolder;
			}
			else if(viewType == 18) {
				ChatRightAudioHolder audioHolder = new ChatRightAudioHolder(context,chatType, side);
				return audioHolder;
			}
            else if(viewType == 19
                    ||viewType == 26
            ) {
                ChatLeftCardHolder leftCardHolder = new ChatLeftCardHolder(context,chatType, side,viewType);
                return leftCardHolder;
            }
            else if(viewType == 20
                    ||viewType == 27) {
                ChatRightCardHolder rightCardHolder = new ChatRightCardHolder(context,chatType, side,viewType);
                return rightCardHolder;
            }
			else if(viewType== 24) {
				ChatLeftQChatInviteHolder leftQChatInviteHolder = new ChatLeftQChatInviteHolder(context,chatType, side);
				return leftQChatInviteHolder;
			}
			else if(viewType== 25) {
				ChatRightQChatInviteHolder rightQChatInviteHolder = new ChatRightQChatInviteHolder(context,chatType, side);
				return rightQChatInviteHolder;
			}
			else if(viewType== 28) {
				ChatLiveGuideHolder chatLiveGuideHolder = new ChatLiveGuideHolder(context,chatType, side);
				return chatLiveGuideHolder;
			}
        	else{
	        	return null;
	        }
	 }

}
