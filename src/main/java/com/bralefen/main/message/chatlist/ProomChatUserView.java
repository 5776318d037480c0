package com.bralefen.main.message.chatlist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;

import java.util.List;

/** The people of a party room to chat with, in a row; the current one stands out. */
public class ProomChatUserView extends HorizontalScrollView {

    public interface ProomChatUserSelectListener {
        void onChatUserSelected(AuchorBean bean);
    }

    private final LinearLayout row;
    private ProomChatUserSelectListener selectListener;

    public ProomChatUserView(Context context) {
        this(context, null);
    }

    public ProomChatUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setSelectListener(ProomChatUserSelectListener listener) {
        this.selectListener = listener;
    }

    public void setUsers(List<AuchorBean> users, AuchorBean current) {
        row.removeAllViews();
        if (users == null) {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (final AuchorBean user : users) {
            TextView name = new TextView(getContext());
            name.setPadding(pad, pad, pad, pad);
            name.setText(user.getVerifiedName());
            boolean selected = current != null && current.getUid() != null && current.getUid().equals(user.getUid());
            name.setTextColor(selected ? Color.parseColor("#FF4A6C") : Color.parseColor("#666666"));
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onChatUserSelected(user);
                    }
                }
            });
            row.addView(name);
        }
    }
}
