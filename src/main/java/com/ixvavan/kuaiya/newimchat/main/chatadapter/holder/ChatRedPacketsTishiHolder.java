/*
 * Renders a red-packet notice row whose text may carry one clickable range. The side picks one of
 * two layouts, setClickListeners stores the click listener, and each bind rebuilds the text with a
 * Clickable over spanStart to spanEnd that forwards taps to that stored listener.
 * setClickListeners therefore has to run before bind for a tap on the link to reach the adapter.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.imchat.model.MessageChatEntry;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRedPacketsTishiHolder extends ChatHolder {
    private LinearLayout container;
    private TextView tipText;
    private TextView contentText;

    private ChatAdapter.ChatAdapterOnclickListener clickListener;

    public ChatRedPacketsTishiHolder(Context context, int side, int clientOffset) {
        super(context, side, clientOffset);
        // Side 0 and side 1 each inflate their own layout; the view ids looked up below are read
        // from whichever one was chosen.
        if (getSide() == 0) {
            rootView = LinearLayout.inflate(context, R.layout.hd, null);
        } else if (getSide() == 1) {
            rootView = LinearLayout.inflate(context, R.layout.oh, null);
        }

        container = (LinearLayout) rootView.findViewById(R.id.ur);
        tipText = (TextView) rootView.findViewById(R.id.uq);
        contentText = (TextView) rootView.findViewById(R.id.uo);
        bubbleId = R.id.uq;
        contentId = R.id.ur;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        // Only the click listener is kept and nothing is attached to a view here; it is handed to
        // the Clickable span each time bind builds the text.
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int viewTag) {
        if (viewTag == 2) {
            return rootView;
        }
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        bindContent(messageChat);
    }

    private void bindContent(MessageChatEntry messageChat) {
        // Empty span text clears the view instead of building a span over nothing.
        if (TextUtils.isEmpty(messageChat.spanText)) {
            contentText.setText("");
        } else {
            contentText.setText(buildLinkSpan(messageChat));
        }
        // LinkMovementMethod lets the TextView pass touches to ClickableSpan objects; without it
        // the range would be colored but not tappable.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        if (messageChat.showHeader) {
            container.setVisibility(View.VISIBLE);
            tipText.setText(messageChat.headerText);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    private SpannableString buildLinkSpan(MessageChatEntry messageChat) {
        SpannableString spanLink = new SpannableString(messageChat.spanText);
        // The span is applied only when start and end are non-negative, start lies inside the text
        // and end does not pass its length: text of length 10 with start 3 and end 7 links
        // characters 3 to 6, while start 10 leaves the text plain.
        if (spanLink.length() > messageChat.spanStart && spanLink.length() >= messageChat.spanEnd && messageChat.spanStart >= 0 && messageChat.spanEnd >= 0) {
            spanLink.setSpan(new Clickable(clickListener), messageChat.spanStart, messageChat.spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanLink;
    }

    /**
     * Non-static inner class built with the holder's stored listener; its onClick serves both as
     * the span's tap handler and as the View.OnClickListener method.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public Clickable(View.OnClickListener listen) {
            listener = listen;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link styling first; it is then overridden to draw the
            // range in a fixed color with no underline and no shadow.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            ds.setColor(Color.parseColor("#FB6C13"));

        }
    }
}
