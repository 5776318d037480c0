/*
 * Keeps references to the widgets of a card message row and fills them from the message's card
 * info. findViews must run once on the inflated row before bindEntry or getIconView, because until
 * then every field is null. bindEntry hides an empty title, sets the subtitle and footer as given,
 * and loads the icon from the avatar URL. An empty avatar or the literal "default" falls back to
 * the bundled default logo.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.model.CardInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.R;

public class ChatCardViewHelper {
    private TextView titleView;
    private TextView subtitleView;
    private TextView footerView;
    private SimpleDraweeView iconView;

    /**
     * Returns null until findViews has run; ChatLeftCardHolder uses it to round the icon of the
     * wide card.
     */
    public SimpleDraweeView getIconView() {
        return iconView;
    }

    public void findViews(View view){
        titleView= (TextView) view.findViewById(R.id.b5r);
        subtitleView= (TextView) view.findViewById(R.id.z5);
        footerView= (TextView) view.findViewById(R.id.b5o);
        iconView= (SimpleDraweeView) view.findViewById(R.id.b5p);
    }

    public void bindEntry(MessageChatEntry messageChat){
        // A null entry or card info leaves every view exactly as it was last bound.
        if(messageChat==null||messageChat.cardInfo==null)
            return;
        CardInfo cardInfo=messageChat.cardInfo;
        if (TextUtils.isEmpty(cardInfo.title)) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(cardInfo.title);
        }
        // These are set without an emptiness check, so empty strings simply show as blank text and
        // the views stay visible.
        subtitleView.setText(cardInfo.subtitle);
        footerView.setText(cardInfo.footer);
        // An empty avatar and the value "default" both show the bundled logo; any other value is
        // loaded as a URL with the "user_avatar" tag.
        if (!TextUtils.isEmpty(cardInfo.avatar)) {
            if (TextUtils.equals("default", cardInfo.avatar)) {
                FrescoImageLoader.getInstance()
                        .displayResource(iconView, com.qihoo.qchatkit.R.drawable.default_logo);
            }
            else {
                FrescoImageLoader.getInstance()
                        .displayImage(iconView, cardInfo.avatar, "user_avatar");
            }
        }
        else {
            FrescoImageLoader.getInstance()
                    .displayResource(iconView, com.qihoo.qchatkit.R.drawable.default_logo);
        }
    }
}
