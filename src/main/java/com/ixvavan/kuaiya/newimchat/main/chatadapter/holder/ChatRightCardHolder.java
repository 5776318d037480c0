/*
 * Renders an outgoing card-message row with view type 20. The constructor inflates the layout,
 * styles the speech bubble, and hands the root to a ChatCardViewHelper once, before any bind. Each
 * bind lets that helper fill the card, toggles the header, draws the avatar, and tags the bubble
 * with the row position. Listeners attach to the bubble only when both are supplied.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRightCardHolder extends ChatRightHolder {

    protected View ll_i_speak;
    /**
     * Created with the holder and given the inflated root once in the constructor, so bindCard
     * always works on views from this row.
     */
    private ChatCardViewHelper cardViewHelper = new ChatCardViewHelper();

    public ChatRightCardHolder(Context context, int type, int maxWidth) {
        super(context, type, maxWidth);
        rootView = LinearLayout.inflate(context, R.layout.ok, null);

        redPacketView = rootView.findViewById(R.id.vw);
        name = rootView.findViewById(R.id.vv);
        avatarImageView = rootView.findViewById(R.id.vq);

        ll_i_speak = rootView.findViewById(R.id.av3);
        // The bubble background is set once here, not on each bind.
        ll_i_speak.setBackgroundResource(R.drawable.l1);

        cardViewHelper.bindViews(rootView);

        bubbleId = R.id.vv;
        contentId = R.id.vw;
    }

    private void bindCard(MessageChatEntry messageChat) {
        cardViewHelper.bindCard(messageChat);
        if (messageChat.showHeader) {
            redPacketView.setVisibility(View.VISIBLE);
            name.setText(messageChat.headerText);
        } else {
            redPacketView.setVisibility(View.GONE);
        }

        // The avatar is drawn only when auchorBean is set; otherwise the previous image stays.
        if (auchorBean != null) {
            avatarImageView.bindAuchor(auchorBean, null, 0, 0);
        }
        LivingLog.debug("ChatLeftTextHolder", "文字消息个人头像=messageChat.otherPic=" + messageChat.otherPic);

    }


    @Override
    public void setClickListeners(final ChatAdapter.ChatAdapterOnclickListener listener, final ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
        super.setClickListeners(listener, longclickListener);
        // Base listeners are attached first; the bubble itself is wired only if both listeners are
        // non-null.
        if (listener == null || longclickListener == null) return;
        ll_i_speak.setOnLongClickListener(longclickListener);
        ll_i_speak.setOnClickListener(listener);
    }

    @Override
    public View getView(int viewType) {
        View view = rootView;
        // The switch changes nothing, so the inflated root is returned for every view type.
        switch (viewType) {
            case 20:
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void bind(MessageChatEntry element, int position) {
        if (element == null || element.viewType != 20) {
            return;
        }

        bindCard(element);
        // The tag is refreshed on every bind because the holder is reused, so it always carries
        // the latest adapter position.
        ll_i_speak.setTag(position);
    }


}
