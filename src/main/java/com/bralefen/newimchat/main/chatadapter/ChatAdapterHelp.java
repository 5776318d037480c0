/*
 * Turns an integer view type into a new chat row holder and returns it through the ChatBaseHolder
 * interface. The context and chat type come from the constructor and go to every holder, along
 * with the side value from each call. createHolder builds a fresh holder on every call and returns
 * null for any view type it does not list. Card view types are also passed into the card holders,
 * so a single holder class can choose between its layout variants.
 */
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

public class ChatAdapterHelp {
	
	/**
	 * Handed to every holder unchanged; createHolder does not check it for null.
	 */
	private Context context = null;
	/**
	 * Starts at -1 and is replaced by the constructor value; ChatHolder uses it to decide whether
	 * the avatar is clickable (types 1 and 4 are not).
	 */
	private int chatType = -1;
	
	public ChatAdapterHelp(Context context, int chatType){
		this.context = context;
		this.chatType = chatType;
	}
	
	 /**
	  * A chain of equality tests in which each listed value appears only once, so the order of the
	  * branches does not change the result. The side value is passed as given, and ChatHolder
	  * resets any side other than 0 or 1 to 0.
	  */
	 public ChatBaseHolder createHolder( int viewType,int side){
        	if(viewType== 0) {
        		return new ChatLeftTextHolder(context,chatType, side);
        	}
        	else if(viewType== 1) {
        		return new ChatRightTextHolder(context,chatType, side);
        	}
        	else if(viewType == 2) {
        		return new ChatTishiHolder(context,chatType, side);
        	}
			else if(viewType== 21) {
				return new ChatRecallTipHolder(context,chatType, side);
			}
        	else if(viewType== 3) {
        		return new ChatLeftImageHolder(context,chatType, side);
        	}
        	else if(viewType== 4) {
        		return new ChatRightImageHolder(context,chatType, side);
        	}
        	else if(viewType== 9) {
        		return new ChatRedPacketsTishiHolder(context,chatType, side);
        	}
        	else if(viewType== 6) {
        		return new ChatRightGiftHolder(context,chatType, side);
        	}
        	else if(viewType== 5) {
        		return new ChatLeftGiftHolder(context,chatType, side);
        	}
        	else if(viewType== 7) {
        		return new ChatLeftRedPacketsHolder(context,chatType, side);
        	}
        	else if(viewType== 22) {
        		return new ChatLeftBeikeRedPacketsHolder(context,chatType, side);
        	}
        	else if(viewType== 8) {
        		return new ChatRightRedPacketsHolder(context,chatType, side);
        	}
        	else if(viewType== 23) {
				return new ChatRightBeikeRedPacketsHolder(context,chatType, side);
			}
        	else if(viewType== 10) {
        		return new ChatLeftGIFHolder(context,chatType, side);
        	}
        	else if(viewType== 11) {
        		return new ChatRightGIFHolder(context,chatType, side);
        	}
        	else if(viewType== 12) {
        		return new GeneralTishii(context,chatType, side);
        	}
        	else if(viewType== 13) {
        		return new LaHeiTiShiHolder(context,chatType, side);
        	}
        	else if(viewType == 14) {
				return new ChatLeftGiftVideoHolder(context,chatType, side);
			}
			else if(viewType == 15) {
				return new ChatRightGiftVideoHolder(context,chatType, side);
			}
			else if(viewType == 16) {
				return new PengpengHolder(context,chatType, side);
			}
			else if(viewType == 17) {
				return new ChatLeftAudioHolder(context,chatType, side);
			}
			else if(viewType == 18) {
				return new ChatRightAudioHolder(context,chatType, side);
			}
            else if(viewType == 19
                    ||viewType == 26
            ) {
                // Types 19 and 26 share this holder, which also gets the view type; for 26 it
                // inflates the wide layout, clears the content padding and rounds the icon corner.
                return new ChatLeftCardHolder(context,chatType, side,viewType);
            }
            else if(viewType == 20
                    ||viewType == 27) {
                // Types 20 and 27 share the right card holder, and the view type is passed on in
                // the same way as for left cards.
                return new ChatRightCardHolder(context,chatType, side,viewType);
            }
			else if(viewType== 24) {
				return new ChatLeftQChatInviteHolder(context,chatType, side);
			}
			else if(viewType== 25) {
				return new ChatRightQChatInviteHolder(context,chatType, side);
			}
			else if(viewType== 28) {
				return new ChatLiveGuideHolder(context,chatType, side);
			}
        	else{
	        	// Any other value, including a negative one, gets no holder, so the caller must
	        	// handle null.
	        	return null;
	        }
	 }

}
