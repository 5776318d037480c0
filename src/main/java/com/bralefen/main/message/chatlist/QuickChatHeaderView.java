package com.bralefen.main.message.chatlist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;

/** Head of the room's message list: "chat with the anchor" for the anchor of the room. */
public class QuickChatHeaderView extends LinearLayout {

    private final TextView chatView;

    public QuickChatHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        chatView = new TextView(context);
        chatView.setTextColor(Color.parseColor("#FF4A6C"));
        addView(chatView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showHeader(false);
    }

    /** The view to tap to chat with the anchor. */
    public View getChatView() {
        return chatView;
    }

    public void showHeader(boolean show) {
        chatView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setAnchor(AuchorBean anchor) {
        String name = anchor != null ? anchor.getVerifiedName() : null;
        chatView.setText("和主播" + (name != null ? name : "") + "聊聊");
    }
}
