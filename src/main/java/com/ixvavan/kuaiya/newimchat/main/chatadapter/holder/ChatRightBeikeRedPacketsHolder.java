/*
 * Renders an outgoing red-packet chat row with view type 23. The constructor inflates the layout
 * and records the bubble and content ids. Each bind fills the packet's caption, toggles the
 * header, and forces the card to a fixed width. Click and long-click handlers go on the card
 * layout after the base class has attached its own.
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
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRightBeikeRedPacketsHolder extends ChatRightHolder {

    private TextView giftName;
    private RelativeLayout layout;
    /**
     * Starts at 0, then takes the inherited maxItemWidth in the constructor, which runs after
     * super has set it.
     */
    private int maxWidth = 0;

    public ChatRightBeikeRedPacketsHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        this.maxWidth = maxItemWidth;
        rootView = LinearLayout.inflate(context, R.layout.on, null);

        LinearLayout contentView = rootView.findViewById(R.id.vl);
        redPacketView = rootView.findViewById(R.id.vo);

        name = rootView.findViewById(R.id.vm);
        avatarImageView = rootView.findViewById(R.id.vj);

        giftName = rootView.findViewById(R.id.vn);

        layout = rootView.findViewById(R.id.vh);

        bubbleId = R.id.vm;
        contentId = R.id.vo;
    }

    private void bindRedPacket(MessageChatEntry messageChat) {
        // A missing packet bean or an empty comment both fall back to the default caption string
        // resource.
        if (messageChat.redPacketBean != null && !TextUtils.isEmpty(messageChat.redPacketBean.comment)) {
            giftName.setText(messageChat.redPacketBean.comment);
        } else {
            giftName.setText(StringUtilsLite.getString(R.string.agf));
        }
        if (messageChat.showHeader) {
            redPacketView.setVisibility(View.VISIBLE);
            name.setText(messageChat.headerText);
        } else {
            redPacketView.setVisibility(View.GONE);
        }

        // The cast requires the card's parent to be a LinearLayout. With a maxItemWidth of 600,
        // the card is reset to 600 px wide on every bind, whatever a reused row held before.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.width = maxWidth;
        layout.setLayoutParams(layoutParams);

        // If auchorBean is null, the avatar is left as it was.
        if (auchorBean != null) {
            avatarImageView.bindAuchor(auchorBean, null, 0, 0);
        }
    }

    @Override
    public void setClickListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(listener, longclickListener);
        // With either listener null, the card layout gets no handlers, though the base class has
        // already run.
        if (listener == null || longclickListener == null) return;
        layout.setOnLongClickListener(longclickListener);
        layout.setOnClickListener(listener);
    }

    @Override
    public View getView(int viewType) {
        View view = rootView;
        // The switch has no effect, so every view type gets the same root view.
        switch (viewType) {
            case 23:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bind(MessageChatEntry element, int position) {
        // Only view type 23 is bound; anything else, or null, leaves the row unchanged.
        if (element == null || element.viewType != 23) {
            return;
        }

        bindRedPacket(element);
    }
}
