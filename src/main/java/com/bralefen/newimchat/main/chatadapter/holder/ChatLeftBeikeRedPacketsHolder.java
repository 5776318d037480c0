/*
 * Binds the row for a left-side red packet of message type 22. It shows the packet's comment, or a
 * fallback string resource when the packet or comment is missing, plus an optional text bubble.
 * The packet body's width is fixed to the inherited maxWidth, and then the avatar is drawn.
 * setListeners puts the click and long-click handlers on the packet body.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class ChatLeftBeikeRedPacketsHolder extends ChatLeftHolder {

    private TextView commentText;

    private RelativeLayout bubbleRoot;

    /**
     * Set from maxWidth, 63% of the shorter screen edge, once super has computed it; despite its
     * name it is the fixed width of the body.
     */
    private int minWidth = 0;

    public ChatLeftBeikeRedPacketsHolder(Context context, int chatType, int side) {
        super(context, chatType, side);
        // This must come after the super call, because maxWidth is still 0 before it.
        minWidth = maxWidth;
        itemView = LinearLayout.inflate(context, R.layout.rt, null);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.y_);
        bubbleLayout = (LinearLayout) itemView.findViewById(R.id.zg);
        messageText = (TextView) itemView.findViewById(R.id.ze);
        commentText = (TextView) itemView.findViewById(R.id.zf);
        bubbleRoot = (RelativeLayout) itemView.findViewById(R.id.zc);
        
        textId = R.id.ze;
        bubbleId = R.id.zg;
    }

    private void bindRedPacket(final MessageChatEntry messageChat) {

        ImRedPacketBean redPacket = messageChat.redPacket;
        // A null packet or an empty comment falls back to the default string.
        if (null != redPacket && !TextUtils.isEmpty(redPacket.comment)) {
            commentText.setText(messageChat.redPacket.comment);
        } else {
            commentText.setText(StringUtilsLite.getString(R.string.amm));
        }

        if (messageChat.showMessage) {
            bubbleLayout.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.message);
        } else {
            // Hides the bubble without clearing messageText.
            bubbleLayout.setVisibility(View.GONE);
        }

        // The cast requires bubbleRoot's parent to be a RelativeLayout; on a 1080x1920 display the
        // width becomes 680.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bubbleRoot.getLayoutParams();
        params.width = minWidth;
        bubbleRoot.setLayoutParams(params);
        LivingLog.logDebug("ChatLeftRedPacketsHolder", "红包消息个人头像=messageChat.otherPic=" + messageChat.otherPic);
        bindAvatar(messageChat);

    }

    public View getItemView(int viewType) {

        // Both branches return the same view.
        if (viewType == 22)
            return itemView;
        else
            return itemView;
    }

    public void setListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener,
                             ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setListeners(onclickListener, onLongclickListener);
        // Handlers go on the packet body only when both listeners are non-null.
        if (onclickListener != null && onLongclickListener != null) {
            bubbleRoot.setOnLongClickListener(onLongclickListener);
            bubbleRoot.setOnClickListener(onclickListener);
        }
    }

    public void bindMessage(MessageChatEntry messageChat, int position) {
        if (messageChat == null) {
            return;
        }
        // Entries of any other type leave the row unchanged.
        if (messageChat.type == 22) {
            bindRedPacket(messageChat);
        }
    }
}
