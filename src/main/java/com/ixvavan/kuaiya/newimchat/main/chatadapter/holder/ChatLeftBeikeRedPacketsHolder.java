/*
 * Renders an incoming red-packet chat row of message type 22. The constructor inflates one layout
 * and caches its views, bind fills them from a MessageChatEntry, and setClickListeners wires the
 * packet area. The view tree is built once per holder and handed back for every item type. Each
 * bind therefore has to reset every view it touches, which is why both branches of each check
 * write text or visibility.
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

public class ChatLeftBeikeRedPacketsHolder extends ChatLeftHolder {
    private TextView commentText;
    /**
     * Copied from the inherited maxWidth in the constructor and written into the packet layout's
     * params on every bind.
     */
    private int layoutWidth = 0;
    private RelativeLayout packetLayout;

    public ChatLeftBeikeRedPacketsHolder(Context context, int type, int listenerType) {
        super(context, type, listenerType);
        layoutWidth = maxWidth;
        rootView = (View) LinearLayout.inflate(context, R.layout.of,null);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.tx);
        nameText = (TextView) rootView.findViewById(R.id.tv);
        commentText = (TextView) rootView.findViewById(R.id.tw);
        packetLayout = (RelativeLayout) rootView.findViewById(R.id.tt);

        // bubbleId and contentId are inherited fields; here they point at the header name text and
        // the header layout.
        bubbleId = R.id.tv;
        contentId = R.id.tx;
    }

    @Override
    public View getView(int itemType) {
        // Both branches return rootView, so the item type never changes which view is returned.
        View view = null;
        switch (itemType) {
            case 22:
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
        // Only type 22 is bound; any other type leaves the views holding whatever an earlier bind
        // put in them.
        switch (messageChat.msgType) {
            case 22:
                bindRedPacket(messageChat);
                break;
            default:
                break;
        }
    }

    private void bindRedPacket(MessageChatEntry messageChat){
        ImRedPacketBean bean = messageChat.redPacket;
        // A missing packet or an empty comment falls back to a string resource, so the comment
        // view never keeps a recycled row's text.
        if (bean == null || TextUtils.isEmpty(bean.comment)) {
            commentText.setText(StringUtilsLite.getString(R.string.agf,new Object[0]));
        } else {
            commentText.setText(messageChat.redPacket.comment);
        }
        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // The cast relies on the packet layout sitting inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) packetLayout.getLayoutParams();
        params.width = layoutWidth;
        packetLayout.setLayoutParams(params);
        LivingLog.d("ChatLeftRedPacketsHolder","\u7ea2\u5305\u6d88\u606f\u4e2a\u4eba\u5934\u50cf=messageChat.otherPic=" + messageChat.otherPic);
        // Goes through ChatLeftHolder.bindAvatar2 so the fixed-uid default-picture rule applies
        // here too.
        bindAvatar2(messageChat);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        // Listeners are attached only when both are non-null; otherwise the packet area keeps
        // whatever listeners it already had.
        if (clickListener != null && longClickListener != null) {
            packetLayout.setOnLongClickListener(longClickListener);
            packetLayout.setOnClickListener(clickListener);
        }
    }
}
