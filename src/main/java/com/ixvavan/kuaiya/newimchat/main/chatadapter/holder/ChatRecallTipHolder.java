/*
 * Renders a recall notice row for a withdrawn message. For a message the user sent it shows a
 * fixed recall string and, when recallType is 1 and the message is at most 300 seconds old, a
 * re-edit button that posts the original content on the event bus. For a received message it shows
 * the entry's tipMessage instead. setClickListeners wires nothing, so adapter clicks and long
 * clicks never reach this row.
 */
package com.ixvavan.kuaiya.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.event.RecallReeditBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.newimchat.main.chatadapter.ChatAdapter;

public class ChatRecallTipHolder extends ChatHolder {
    private LinearLayout container;
    private TextView messageText;
    private TextView statusText;
    private TextView reeditButton;

    public ChatRecallTipHolder(Context context, int side, int clientOffset) {
        super(context, side, clientOffset);
        rootView = LinearLayout.inflate(context, R.layout.hc, null);
        container = (LinearLayout) rootView.findViewById(R.id.ul);
        messageText = (TextView) rootView.findViewById(R.id.uk);
        statusText = (TextView) rootView.findViewById(R.id.d8d);
        reeditButton = (TextView) rootView.findViewById(R.id.d8e);
        bubbleId = R.id.uk;
        contentId = R.id.ul;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longClickListener) {

    }

    @Override
    public View getView(int viewTag) {
        if (viewTag == 21) {
            return rootView;
        }
        return rootView;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        if (messageChat != null) {
            bindRecall(messageChat);
        }
    }

    //消息已成功撤回 + 重新编辑（300秒内）
    private void bindRecall(final MessageChatEntry messageChat) {
        // Age in milliseconds from the entry's timestamp to now; a message stamped 200 seconds ago
        // gives 200000, which is within the 300000 ms limit below.
        long duration = System.currentTimeMillis() - messageChat.timestamp;
        if (messageChat.isSend) {
            String recallText = StringUtilsLite.getString(R.string.aif);
            // The limit is checked only when bind runs, so a button already shown stays visible
            // until the row is bound again.
            if (messageChat.recallType == 1 && duration <= 300000L) {//300秒则显示重新编辑
                reeditButton.setVisibility(View.VISIBLE);
                // The comma joins the recall text to the re-edit button shown after it.
                recallText += ",";
                // A new listener is made on each bind so it captures this entry's content, not
                // that of an earlier message shown in the same row.
                reeditButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBusManager.getInstance().getBus().post(new RecallReeditBean(messageChat.content));
                    }
                });
            } else {
                reeditButton.setVisibility(View.GONE);
            }
            statusText.setText(recallText);
        } else {
            statusText.setText(messageChat.tipMessage);
            reeditButton.setVisibility(View.GONE);
        }
        // The header text sits inside container, so hiding the container hides the header line as
        // a whole.
        if (messageChat.showHeader) {
            container.setVisibility(View.VISIBLE);
            messageText.setText(messageChat.headerText);
        } else {
            container.setVisibility(View.GONE);
        }
    }

}
