/*
 * Fills a card-style message row: a title, a subtitle, a footer line and an avatar, all taken from
 * the entry's CardInfo. bindViews must be called on the inflated row before bindCard, because
 * bindCard dereferences the fields it assigns.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.model.CardInfo;
import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.R;

public class ChatCardViewHelper {

    private TextView titleText;

    private TextView subtitleText;

    private TextView descText;

    private SimpleDraweeView avatarView;

    public void bindViews(View view) {
        this.titleText = (TextView) view.findViewById(R.id.av1);
        this.subtitleText = (TextView) view.findViewById(R.id.tl);
        this.descText = (TextView) view.findViewById(R.id.auy);
        this.avatarView = (SimpleDraweeView) view.findViewById(R.id.auz);
    }

    /**
     * A null entry or a null cardInfo returns without touching the views. A reused row then keeps
     * whatever the previous card showed.
     */
    public void bindCard(MessageChatEntry messageChat) {
        if (messageChat != null) {
            CardInfo cardInfo = messageChat.cardInfo;
            if (cardInfo != null) {
                // The title is hidden when it is empty, so the row collapses. The subtitle and
                // footer are set directly even when empty or null.
                if (TextUtils.isEmpty(cardInfo.title)) {
                    this.titleText.setVisibility(View.GONE);
                } else {
                    this.titleText.setVisibility(View.VISIBLE);
                    this.titleText.setText(cardInfo.title);
                }
                this.subtitleText.setText(cardInfo.subtitle);
                this.descText.setText(cardInfo.footer);
                // The literal "default" loads a bundled drawable instead of a URL. Any other
                // non-empty value is loaded as an image URL. An empty or null avatar still goes
                // through loadImage with that same value.
                if (!TextUtils.isEmpty(cardInfo.avatar)) {
                    if (TextUtils.equals("default", cardInfo.avatar)) {
                        FrescoImageLoader.getInstance().loadResource(this.avatarView, R.drawable.arb);
                    } else {
                        FrescoImageLoader.getInstance().loadImage(this.avatarView, cardInfo.avatar, "user_avatar");
                    }
                } else {
                    FrescoImageLoader.getInstance().loadImage(this.avatarView, cardInfo.avatar, "user_avatar");
                }
            }
        }
    }

}
