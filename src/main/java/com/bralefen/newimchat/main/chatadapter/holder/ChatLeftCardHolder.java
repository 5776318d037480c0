/*
 * Binds the row for a left-side card message of type 19 or 26. View type 26 picks the wide layout,
 * clears the content padding and rounds the icon; any other value picks the standard layout. Both
 * variants get the left chat background set in code. ChatCardViewHelper finds and fills the card
 * widgets, and this class handles the quote, the message bubble and the avatar. Click handlers go
 * on the card content, whose tag holds the row position.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftCardHolder extends ChatLeftHolder {
    /**
     * Holds no views until findViews runs in the constructor.
     */
    private ChatCardViewHelper cardHelper=new ChatCardViewHelper();

    private LinearLayout quoteLayout;
    private TextView quoteText;
    protected View contentView;

    public ChatLeftCardHolder(Context context, int chatType, int side,int viewType) {
        super(context, chatType, side);
        // Only 26 counts as wide; 19 and any other value get the standard layout.
        boolean isWide=viewType==26;
        itemView = LinearLayout.inflate(context,isWide?R.layout.rq: R.layout.rp, null);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zl);
        messageText = (TextView) itemView.findViewById(R.id.zj);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
        contentView = itemView.findViewById(R.id.b5s);
        contentView.setBackgroundResource(com.qihoo.qchatkit.R.drawable.fanbingbing_chat_left_back);
        if(isWide){
            contentView.setPadding(0,0,0,0);
        }
        // This must run before roundTopCorners, because getIconView returns null until the views
        // have been found.
        cardHelper.findViews(itemView);
        if(isWide){
            roundTopCorners(cardHelper.getIconView());
        }
        quoteLayout = (LinearLayout) itemView.findViewById(R.id.zh);
        quoteText = (TextView) itemView.findViewById(R.id.zk);

        textId = R.id.zj;
        bubbleId = R.id.zl;
    }

    /**
     * Changes the rounding params the icon already has and does nothing when the view, its context
     * or those params are null. The radius comes from a dimension resource, in pixels.
     */
    private void roundTopCorners(SimpleDraweeView imgView) {
        if (imgView == null) {
            return;
        }
        Context context = imgView.getContext();
        if (context == null) {
            return;
        }
        RoundingParams roundingParams = imgView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            return;
        }
        float radius = DisplayUtils.getDimension(context, R.dimen.ok);
        // The arguments are top-left, top-right, bottom-right, bottom-left, so only the top-right
        // corner is rounded.
        roundingParams.setCornersRadii(0f, radius, 0f, 0f);
        imgView.getHierarchy().setRoundingParams(roundingParams);
    }

    private void bindCard(MessageChatEntry chatEntry) {
        // The helper itself ignores entries without card info; the quote, bubble and avatar below
        // are still bound.
        cardHelper.bindEntry(chatEntry);
        if (chatEntry.showQuote) {
            quoteLayout.setVisibility(View.VISIBLE);
            quoteText.setText(chatEntry.quote);
        }
        else {
            quoteLayout.setVisibility(View.GONE);
            // Clears the quote text along with hiding it, while a hidden message bubble keeps its
            // text.
            quoteText.setText("");
        }

        if(chatEntry.showMessage){
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(chatEntry.message);
        }
        else{
            bubbleLayout.setVisibility(View.GONE);
        }

        bindAvatar(chatEntry);
        LivingLog.logDebug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic=" + chatEntry.otherPic);
    }

    public View getItemView(int viewType) {

        return itemView;

    }

    public void setListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener,
                             ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setListeners(onclickListener, onLongclickListener);
        // The card content gets handlers only when both listeners are non-null; the avatar is
        // handled by the superclass.
        if (onclickListener != null && onLongclickListener != null) {
            contentView.setOnLongClickListener(onLongclickListener);
            contentView.setOnClickListener(onclickListener);

        }
    }

    public void bindMessage(MessageChatEntry messageChat, int position) {
        if (messageChat == null) {
            return;
        }
        // Both card types bind the same way; only the inflated layout differs.
        if (messageChat.type == 19
                ||messageChat.type == 26) {
            bindCard(messageChat);
            // Stores the adapter position on the clickable content view, where a handler can read
            // it back.
            contentView.setTag(position);

        }
    }

}
