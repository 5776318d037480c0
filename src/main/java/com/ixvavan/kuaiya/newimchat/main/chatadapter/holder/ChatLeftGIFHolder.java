/*
 * Renders an incoming animated emoji message of type 10 with Fresco. bind looks up the entry's
 * emoji key and builds a res-scheme URI from the model's resource id. It then gives the drawee
 * view a new controller that plays the animation automatically. The same call sets the header and
 * avatar, and setClickListeners makes the emoji view itself the tap and long-press target.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftGIFHolder extends ChatLeftHolder {
    private SimpleDraweeView gifView;

    public ChatLeftGIFHolder(Context context, int type, int listenerType) {
        super(context, type, listenerType);
        rootView = (View) LinearLayout.inflate(context, R.layout.ob,null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.tk);
        nameText = (TextView) rootView.findViewById(R.id.tj);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        gifView = (SimpleDraweeView) rootView.findViewById(R.id.ti);
        bubbleId = R.id.tj;
        contentId = R.id.tk;
    }

    @Override
    public View getView(int itemType) {
        // Both branches return rootView, so the item type has no effect on the returned view.
        View view = null;
        switch (itemType) {
            case 10:
            	view = rootView;
            	break;
            default:
            	view = rootView;
            	break;
        }
        return  view;
        
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat == null) {
            return;
        }
        // Only type 10 is bound; other types return without touching the views.
        switch (messageChat.msgType) {
            case 10:
                showGif(messageChat,position);
                break;
            default:
                break;
        }

    }
    
    private void showGif(MessageChatEntry messageChat, int position) {
    	// The emoji key is looked up in EmojiHelper.emojiMap; an unknown key clears the
    	// controller, so a recycled row does not keep showing an earlier emoji.
    	EmojiModel emojiModel = EmojiHelper.emojiMap.get(messageChat.emojiKey);
    	if(emojiModel != null){
    		// The URI path is just the decimal resource id, which Fresco's res scheme resolves as
    		// a local app resource instead of a network image.
    		Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(emojiModel.resId)).build();
            // setAutoPlayAnimations(true) starts the animation as soon as the frames load, so no
            // separate start call is needed.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            gifView.setController(draweeController);
    	} else {
    		gifView.setController(null);
    	}
    	
        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            // Hiding the header keeps a recycled row from showing the previous entry's header
            // text.
            headerLayout.setVisibility(View.GONE);
        }
        
        LivingLog.d("ChatLeftGIFHolder","gif\u6d88\u606f\u4e2a\u4eba\u5934\u50cf=messageChat.otherPic=" + messageChat.otherPic);
        bindAvatar2(messageChat);
    }
    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        // Tap and long-press handlers go on the emoji view only when both listeners are non-null.
        if (clickListener != null && longClickListener != null) {
            gifView.setOnLongClickListener(longClickListener);
            gifView.setOnClickListener(clickListener);
        }
    }

}
