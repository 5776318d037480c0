/*
 * Maps a numeric message-type code to a new chat row holder. Most codes come in left/right pairs
 * for received and sent messages, such as 0/1 text, 3/4 image, 17/18 audio and 19/20 card. Others
 * are single tip or notice rows. The showType given at construction and the side given per call
 * are passed straight into each holder's constructor, and the holder clamps side to 0 or 1.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter;

import android.content.Context;

import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatBaseHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftAudioHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftBeikeRedPacketsHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftCardHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftGIFHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftGiftHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftGiftVideoHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftImageHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftRedPacketsHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatLeftTextHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRecallTipHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRedPacketsTishiHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightAudioHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightBeikeRedPacketsHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightCardHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightGIFHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightGiftHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightGiftVideoHolder;
import com.bralefen.newimchat.main.chatadapter.holder.ChatRightImageHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightRedPacketsHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatRightTextHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.ChatTishiHolder;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.holder.GeneralTishii;
import com.bralefen.newimchat.main.chatadapter.holder.LaHeiTiShiHolder;
import com.bralefen.newimchat.main.chatadapter.holder.PengpengHolder;

public class ChatAdapterHelp {
    private Context mContext=null;
    /**
     * Chat variant forwarded to every holder. The holders use it, for example, to decide whether
     * the avatar is clickable.
     */
    private int showType=-1;
    public ChatAdapterHelp(Context context,int type){
        this.mContext=context;
        this.showType=type;
    }
    /**
     * Returns a fresh holder on every call and does not cache any. The type code has to match what
     * the holder's bind accepts. For example, 17 creates ChatLeftAudioHolder, whose bind only
     * fills in entries whose type is also 17.
     */
    public ChatBaseHolder createHolder(int type,int side){
        if(type== 0){
            return new ChatLeftTextHolder(mContext,showType,side);
        }else if(type== 1){
            return new ChatRightTextHolder(mContext,showType,side);
        }else if(type== 2){
            return new ChatTishiHolder(mContext,showType,side);
        }else if(type== 21){
            // The branch order does not matter, because each test is an exact match on a distinct
            // code. That is why 21 can sit between 2 and 3.
            return new ChatRecallTipHolder(mContext,showType,side);
        }else if(type== 3){
            return new ChatLeftImageHolder(mContext,showType,side);
        }else if(type== 4){
            return new ChatRightImageHolder(mContext,showType,side);
        }else if(type== 9){
            return new ChatRedPacketsTishiHolder(mContext,showType,side);
        }else if(type== 6){
            return new ChatRightGiftHolder(mContext,showType,side);
        }else if(type== 5){
            return new ChatLeftGiftHolder(mContext,showType,side);
        }else if(type== 7){
            return new ChatLeftRedPacketsHolder(mContext,showType,side);
        }else if(type== 22){
            // 22 and 23 are a separate red-packet pair from 7 and 8, and each maps to its own
            // holder class.
            return new ChatLeftBeikeRedPacketsHolder(mContext,showType,side);
        }else if(type== 8){
            return new ChatRightRedPacketsHolder(mContext,showType,side);
        }else if(type== 23){
            return new ChatRightBeikeRedPacketsHolder(mContext,showType,side);
        }else if(type== 10){
            return new ChatLeftGIFHolder(mContext,showType,side);
        }else if(type== 11){
            return new ChatRightGIFHolder(mContext,showType,side);
        }else if(type== 12){
            // 12 and 13 produce one-sided notice rows rather than a left/right pair. The side
            // argument is still forwarded unchanged.
            return new GeneralTishii(mContext,showType,side);
        }else if(type== 13){
            return new LaHeiTiShiHolder(mContext,showType,side);
        }else if(type== 14){
            return new ChatLeftGiftVideoHolder(mContext,showType,side);
        }else if(type== 15){
            return new ChatRightGiftVideoHolder(mContext,showType,side);
        }else if(type== 16){
            return new PengpengHolder(mContext,showType,side);
        }else if(type== 17){
            return new ChatLeftAudioHolder(mContext,showType,side);
        }else if(type== 18){
            return new ChatRightAudioHolder(mContext,showType,side);
        }else if(type== 19){
            return new ChatLeftCardHolder(mContext,showType,side);
        }else if(type== 20){
            return new ChatRightCardHolder(mContext,showType,side);
        }

        // Any code not listed, such as a negative value or a number above 23, yields null, so
        // callers must check the result before using it.
        return null;
    }
}
