/*
 * Renders an incoming card message of type 19. The constructor inflates the layout, gives the card
 * view its background and lets a ChatCardViewHelper find the card's inner views. bind then hands
 * the entry to that helper before it sets the quote, header and avatar. The card view is tagged
 * with the adapter position, so a shared click listener can tell which row was tapped.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftCardHolder extends ChatLeftHolder {
    protected View cardView;
    /**
     * Owns the card's inner views; bindViews must run on the inflated root before any bindCard
     * call, as the constructor does.
     */
    private ChatCardViewHelper cardHelper = new ChatCardViewHelper();
    private LinearLayout quoteLayout;
    private TextView quoteText;


    public ChatLeftCardHolder(Context context, int type, int listenerType) {
        super(context, type, listenerType);

        rootView = (View) LinearLayout.inflate(context, R.layout.oc,null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.u2);
        nameText = (TextView) rootView.findViewById(R.id.u0);

        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        cardView = rootView.findViewById(R.id.av2);
        cardView.setBackgroundResource(R.drawable.ku);
        cardHelper.bindViews(rootView);

        quoteLayout = (LinearLayout) rootView.findViewById(R.id.ty);
        quoteText = (TextView) rootView.findViewById(R.id.u1);

        bubbleId = R.id.u0;
        contentId = R.id.u2;

    }

    @Override
    public View getView(int itemType) {
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat == null) {
            return;
        }
        switch (messageChat.msgType) {
            case 19:
                bindCard(messageChat);
                // The tag is rewritten on every bind, so a recycled row always carries its current
                // position rather than an old one.
                cardView.setTag(position);
                break;
            default:
                break;
        }
    }

    private void bindCard(MessageChatEntry messageChat){

        cardHelper.bindCard(messageChat);
        if(messageChat.showQuote){
            quoteLayout.setVisibility(View.VISIBLE);
            quoteText.setText(messageChat.quoteContent);
        }else {
            quoteLayout.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so no earlier row's quote stays in the view.
            quoteText.setText("");
        }
        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }
        bindAvatar2(messageChat);
        LivingLog.d("ChatLeftTextHolder","\u6587\u5b57\u6d88\u606f\u4e2a\u4eba\u5934\u50cf=messageChat.otherPic=" + messageChat.otherPic);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        // Listeners go on the card only when both are non-null.
        if (clickListener != null && longClickListener != null) {
            cardView.setOnLongClickListener(longClickListener);
            cardView.setOnClickListener(clickListener);
        }
    }
}
