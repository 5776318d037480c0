/*
 * Shows a tip row either for a recalled message or with the entry's plain tip text, plus an
 * optional bubble label. For recalled messages of type 1 still inside a time window, it adds a
 * re-edit link that posts a RecallReeditBean carrying the original content on the shared EventBus.
 * setListeners is empty, so the row takes no adapter clicks.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.event.RecallReeditBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.manager.EventBusManager;
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;

public class ChatRecallTipHolder extends ChatHolder {
	private LinearLayout containerLayout;
	private TextView nameText;
	private TextView recallText;
	private TextView reeditView;

	public ChatRecallTipHolder(Context context, int viewType, int viewTag) {
		super(context, viewType, viewTag);
		itemView = LinearLayout.inflate(context, R.layout.jv, null);
		containerLayout = (LinearLayout) itemView.findViewById(R.id.a0j);
		nameText = (TextView) itemView.findViewById(R.id.a0i);
		recallText = (TextView) itemView.findViewById(R.id.e3d);
		reeditView = (TextView) itemView.findViewById(R.id.e3e);

		textId = R.id.a0i;
		bubbleId = R.id.a0j;
	}
	

	private void bindRecall(final MessageChatEntry entry) {
		// Milliseconds since entry.time; 300000 below is five minutes, so a message 240000 ms old
		// shows the re-edit link and one 360000 ms old hides it.
		long recallDeltaTime = System.currentTimeMillis() - entry.time;
		if (entry.recalled) {
			String recallTips = StringUtilsLite.getString(R.string.aom );
			// re-editing is offered for 5 minutes after the recall
			if (entry.type == 1 && recallDeltaTime <= 300000) {
				reeditView.setVisibility(View.VISIBLE);
				// The comma separates the tip from the re-edit text that becomes visible in this
				// branch.
				recallTips += ",";
				// A new listener is set on each bind so the click captures this entry's content,
				// not the content of an earlier row this view showed.
				reeditView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecallReeditBean bean = new RecallReeditBean(entry.content);
						EventBusManager.getInstance().getEventBus().post(bean);
					}
				});
			} else {
				reeditView.setVisibility(View.GONE);
			}
			recallText.setText(recallTips);
		} else {
			recallText.setText(entry.tipText);
			// Hidden here too, so a recycled view that last showed a recall does not keep its
			// re-edit link.
			reeditView.setVisibility(View.GONE);
		}

		if (entry.showBubble) {
			containerLayout.setVisibility(View.VISIBLE);
			nameText.setText(entry.bubbleText);
		} else {
			containerLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public View getItemView(int viewType) {
		if (viewType == 21) {
			return itemView;
		} else {
			return itemView;
		}
	}

	@Override
	public void bindMessage(MessageChatEntry message, int position) {
		if (message != null) {
			bindRecall(message);
		}
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener listener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
	}
}
