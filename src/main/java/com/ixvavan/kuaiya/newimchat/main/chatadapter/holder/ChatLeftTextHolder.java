/*
 * Renders an incoming text message row with an optional quoted message, an optional extra line and
 * a per-sender noble chat background. bind fills the text views, tags the bubble with the adapter
 * position and resets it to the layout's own background, then asks NobilityManager for a
 * background tied to the sender's noble id. That answer arrives through a callback and is applied
 * only if the bubble's tag still matches the position it was requested for. A row reused for
 * another message therefore does not take a background meant for an earlier one.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.lashou.bean.LashouChatBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatLeftTextHolder extends ChatLeftHolder {
    protected TextView contentText;
    private LinearLayout quoteLayout;
    private TextView quoteText;
    private TextView extraText;
    /**
     * Captured from the layout once in the constructor; each bind restores it first so a noble
     * background from an earlier message does not carry over to a sender without one.
     */
    private Drawable defaultBackground;

    public ChatLeftTextHolder(Context context, int side, final int containerWidth) {
        super(context, side, containerWidth);
        rootView = LinearLayout.inflate(context, R.layout.og, null);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.u2);
        nameText = (TextView) rootView.findViewById(R.id.u0);
        avatarView = (GoldBorderRoundedView) rootView.findViewById(R.id.su);
        contentText = (TextView) rootView.findViewById(R.id.tz);
        quoteLayout = (LinearLayout) rootView.findViewById(R.id.ty);
        quoteText = (TextView) rootView.findViewById(R.id.u1);
        bubbleId = R.id.u0;
        contentId = R.id.u2;
        extraText = (TextView) rootView.findViewById(R.id.cxs);
        defaultBackground = contentText.getBackground();
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {
        super.setClickListeners(clickListener, longClickListener);
        if (null == clickListener || null == longClickListener) {
            return;
        }
        // Listeners go on the text bubble itself, which is also the view whose tag holds the
        // adapter position.
        contentText.setOnLongClickListener(longClickListener);
        contentText.setOnClickListener(clickListener);
    }

    @Override
    public View getView(int viewTag) {
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, final int position) {
        if (messageChat != null) {
            if (messageChat.messageType == 0) {
                bindText(messageChat);
                // The tag has to be set before loadNobleChat is called, because the callback
                // compares it with the position captured by this bind.
                contentText.setTag(position);
                contentText.setBackgroundDrawable(defaultBackground);
                // auchorBean is state inherited from the parent; with no bean or an empty noble id
                // the default background restored above stays.
                AuchorBean auchorBean = this.auchorBean;
                if (auchorBean != null ) {
                    String nobleId = auchorBean.getNobleId();
                    if (!TextUtils.isEmpty(nobleId)) {
                        NobilityManager.getInstance().loadNobleChat(nobleId, new NobilityManager.NobleChatCallBack() {
                            @Override
                            public void onResult(LashouChatBean bean) {
                                // The cast unboxes the Integer tag set in bind; for example, if
                                // the row was rebound to position 12 while a request for position
                                // 5 was pending, 12 != 5 and the result is dropped.
                                if (contentText != null && (int) contentText.getTag() == position && bean != null) { //防止赋值给了回收了的view
                                    Drawable drawable = bean.chatBackground;
                                    if (drawable != null) {
                                        contentText.setBackgroundDrawable(copyDrawable(drawable));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds a separate Drawable from the source's ConstantState, so each bubble gets its own
     * instance: the underlying state stays shared, but bounds and callbacks set on one bubble do
     * not touch others showing the same background.
     */
    public static Drawable copyDrawable(Drawable drawable) {
        Drawable.ConstantState constantState = drawable.getConstantState();
        return constantState.newDrawable();
    }

    private void bindText(MessageChatEntry messageChat) {
        // Empty content clears the text; otherwise displayContent is set only when the raw content
        // differs from what the view already shows, sparing a setText when they match.
        if (TextUtils.isEmpty(messageChat.content)) {
            contentText.setText("");
        } else if (!messageChat.content.equals(contentText.getText().toString())) {
            contentText.setText(messageChat.displayContent);
        }
        if (messageChat.showQuote) {
            quoteLayout.setVisibility(View.VISIBLE);
            quoteText.setText(messageChat.quoteContent);
        } else {
            quoteLayout.setVisibility(View.GONE);
            quoteText.setText("");
        }
        if (messageChat.showHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            nameText.setText(messageChat.headerText);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        bindAvatar2(messageChat);
        // The extra line is hidden for entries without extra content and shown with that content
        // otherwise.
        if (TextUtils.isEmpty(messageChat.extraContent)) {
            extraText.setVisibility(View.GONE);
        } else {
            extraText.setVisibility(View.VISIBLE);
            extraText.setText(messageChat.extraContent);
        }

        LivingLog.d("ChatLeftTextHolder","文字消息个人头像=messageChat.otherPic="+messageChat.otherPic);
    }

}
