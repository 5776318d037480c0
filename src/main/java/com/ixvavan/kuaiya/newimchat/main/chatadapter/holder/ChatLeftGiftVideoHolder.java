/*
 * Renders an incoming gift-video message of type 14. bind fills the gift name and price from
 * resource format strings and loads the video's cover image or a bundled placeholder. It also
 * stretches the video area to maxWidth and sets the header and avatar. Unlike the other incoming
 * holders shown, this one attaches listeners when only the click listener is non-null.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftGiftVideoHolder extends ChatLeftHolder {
    private RoundedImageView coverImage;
    /**
     * Gift name line inside the video card, separate from the inherited nameText used for the
     * header.
     */
    private TextView nameText2;
    private TextView priceText;
    private RelativeLayout videoLayout;
    private int videoWidth = 0;

	public ChatLeftGiftVideoHolder(Context context, int type, int listenerType) {
        super(context, type, listenerType);
        // Copy of maxWidth used as the video area's width on every bind.
        videoWidth = maxWidth;
        rootView = (View) LinearLayout.inflate(context, R.layout.hb,null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.u9);
        nameText = (TextView) rootView.findViewById(R.id.u7);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        coverImage = (RoundedImageView) rootView.findViewById(R.id.u4);
        nameText2 = (TextView) rootView.findViewById(R.id.u8);
        priceText = (TextView) rootView.findViewById(R.id.u6);
        videoLayout = (RelativeLayout) rootView.findViewById(R.id.u3);

        bubbleId = R.id.u7;
        contentId = R.id.u9;
    }

    @Override
    public View getView(int itemType) {
        // Both branches return rootView, so the item type does not change the result.
        View view = null;
        switch (itemType) {
            case 14:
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
        switch (messageChat.msgType) {
            case 14:
                bindGiftVideo(messageChat);
                break;
            default:
                break;
        }
    }

    private void bindGiftVideo(MessageChatEntry messageChat) {
        // With no gift the name and price texts are left as an earlier bind wrote them.
        if (messageChat.gift != null) {
            if (TextUtils.isEmpty(messageChat.gift.giftname)) {
                nameText2.setText(StringUtilsLite.getString(R.string.ago,new Object[0]));
            } else {
                nameText2.setText(StringUtilsLite.getString(R.string.agn,new Object[]{"" + messageChat.gift.giftname}));
            }
            // Prefixing an empty string turns the amount into a String before it is passed as the
            // format argument.
            priceText.setText(StringUtilsLite.getString(R.string.agj,new Object[]{"" + messageChat.gift.amount}));
        }
        // Without giftVideo the cover falls back to a drawable resource URI, so the image never
        // keeps a previous row's cover.
        if (messageChat.giftVideo != null) {
            FrescoImageLoader.getInstance().loadImage(this.coverImage,messageChat.giftVideo.image,"gift");
        } else {
            FrescoImageLoader.getInstance().loadImage(this.coverImage,FrescoImageLoader.getResourceUri(R.drawable.axl),"gift");
        }

        // The cast relies on the video layout sitting inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
        params.width = videoWidth;
        videoLayout.setLayoutParams(params);

        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        bindAvatar2(messageChat);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        // Only the click listener is checked, so a null long-click listener is passed straight to
        // setOnLongClickListener, which removes long-press handling from the video area.
        if (clickListener != null) {
            videoLayout.setOnLongClickListener(longClickListener);
            videoLayout.setOnClickListener(clickListener);
        }
    }

}
