/*
 * Renders an incoming red-packet message row. The constructor inflates the row and fixes the
 * packet width from the parent's contentWidth, setClickListeners wires the packet container, and
 * bind fills the comment, header and avatar. bind acts only on a non-null entry whose messageType
 * is 7; for any other entry every view keeps what the last bind left in it.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.ImRedPacketBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftRedPacketsHolder extends ChatLeftHolder {
    private RelativeLayout packetContainer;
    private TextView commentText;

    /**
     * Copied once from the parent's contentWidth in the constructor and applied to the packet
     * container on every bind, so each row built by this holder uses the same packet width.
     */
    private int packetWidth = 0;

    /**
     * contentWidth is read right after super returns, so it holds whatever the parent constructor
     * left in it.
     */
    public ChatLeftRedPacketsHolder(Context context, int side, final int containerWidth) {
        super(context, side, containerWidth);
        packetWidth = contentWidth;
        rootView = LinearLayout.inflate(context, R.layout.of, null);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.tx);
        nameText = (TextView) rootView.findViewById(R.id.tv);
        commentText = (TextView) rootView.findViewById(R.id.tw);
        packetContainer = (RelativeLayout) rootView.findViewById(R.id.tt);
        bubbleId = R.id.tv;
        contentId = R.id.tx;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        // Both listeners must be non-null for the packet container to get them; otherwise only the
        // parent's setClickListeners has any effect.
        if (null == clickListener || null == longClickListener) {
            return;
        }
        packetContainer.setOnLongClickListener(longClickListener);
        packetContainer.setOnClickListener(clickListener);
    }

    @Override
    public View getView(int viewTag) {
        if (viewTag == 7) {
            return rootView;
        }
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat != null) {
            if (messageChat.messageType == 7) {
                bindRedPacket(messageChat);
            }
        }
    }

    private void bindRedPacket(MessageChatEntry messageChat) {
        ImRedPacketBean redPacket = messageChat.redPacket;
        // A missing packet or an empty comment falls back to a fixed string resource, so the
        // comment line never keeps text from a previously bound message.
        if (redPacket != null && !TextUtils.isEmpty(redPacket.comment)) {
            commentText.setText(messageChat.redPacket.comment);
        } else {
            commentText.setText(StringUtilsLite.getString(R.string.agf));
        }

        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // The params object is mutated in place and set back to request layout; the same
        // packetWidth is applied on every bind.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) packetContainer.getLayoutParams();
        lp.width = packetWidth;
        packetContainer.setLayoutParams(lp);

        LivingLog.d("ChatLeftRedPacketsHolder","红包消息个人头像=messageChat.otherPic="+messageChat.otherPic);


        // Avatar binding is left to the parent's bindAvatar2 and runs after the comment, header
        // and packet width are set.
        bindAvatar2(messageChat);
    }

}
