/*
 * Shows an outgoing red-packet message. bind passes entries with messageType 8 to bindRedPacket,
 * which fills the comment text or a fallback string, toggles the header, fixes the packet box
 * width and sets the avatar when an author bean is present. setClickListeners attaches the
 * adapter's click and long-click listeners to the packet box.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRightRedPacketsHolder extends ChatRightHolder {

    private TextView commentText;
    private RelativeLayout packetLayout;
    private int packetWidth = 0;

    public ChatRightRedPacketsHolder(Context context, int notify, int type) {
        super(context, notify, type);
        // maxWidth is read once, after the parent constructor has run, so every bind reuses this
        // width even if maxWidth changes later.
        packetWidth = maxWidth;
        rootView = LinearLayout.inflate(context, R.layout.on, null);
        LinearLayout dataLayout = (LinearLayout) rootView.findViewById(R.id.vl);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.vo);
        nameText = (TextView) rootView.findViewById(R.id.vm);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.vj);
        commentText = (TextView) rootView.findViewById(R.id.vn);
        packetLayout = (RelativeLayout) rootView.findViewById(R.id.vh);
        // bubbleId points at the name text and contentId at the header layout found above.
        bubbleId = R.id.vm;
        contentId = R.id.vo;
    }

    private void bindRedPacket(MessageChatEntry messageChat) {
        // A missing redPacket and an empty comment both fall back to the R.string.agf text.
        if (messageChat.redPacket != null && !TextUtils.isEmpty(messageChat.redPacket.comment)) {
            commentText.setText(messageChat.redPacket.comment);
        } else {
            commentText.setText(StringUtilsLite.getString(R.string.agf, new Object[0]));
        }
        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // The cast needs packetLayout's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) packetLayout.getLayoutParams();
        lp.width = packetWidth;
        packetLayout.setLayoutParams(lp);
        if (auchorBean != null) {
            avatarView.setAuthor(auchorBean, null,0,0);
        }
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListenerl, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setClickListeners(onclickListenerl, onLongclickListener);
        // If either listener is null, only the parent's wiring applies and the packet box gets no
        // handlers.
        if(onclickListenerl == null || onLongclickListener == null)
            return;
        packetLayout.setOnLongClickListener(onLongclickListener);
        packetLayout.setOnClickListener(onclickListenerl);
    }

    @Override
    public View getView(int type) {
        switch (type) {
            case 8:
                return rootView;
        }
        return rootView;
    }

    /**
     * Entries that are null or have a messageType other than 8 are skipped; getView above returns
     * the same root for any type.
     */
    @Override
    public void bind(MessageChatEntry messageChatEntry, int position) {
        if (messageChatEntry != null) {
            switch (messageChatEntry.messageType) {
                case 8:
                    bindRedPacket(messageChatEntry);
                    break;
            }
        }
    }

}
