/*
 * Shows a notice line in which the substring from linkStart to linkEnd is a clickable, orange,
 * non-underlined span, plus an optional bubble label. setListeners stores the adapter's click
 * listener, and the span built at bind time captures it, so setListeners has to run before
 * bindMessage for the link to reach that listener. getSide() chooses the layout: side 0 and side 1
 * inflate two different layouts.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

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
import com.bralefen.newimchat.main.chatadapter.ChatAdapter;
import com.ixvavan.kuaiya.R;

public class ChatRedPacketsTishiHolder extends ChatHolder {
	private ChatAdapter.ChatAdapterOnclickListener clickListener;
	/**
	 * Adapts a View.OnClickListener to a ClickableSpan so the given listener handles taps on the
	 * link text; updateDrawState replaces the default link look.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener clickListener;
		public Clickable(View.OnClickListener l) {
			clickListener = l;
		}

		@Override
		public void onClick(View v) {
			clickListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
			ds.setColor(Color.parseColor("#FB6C13"));
		}

	}
	private LinearLayout containerLayout;
	private TextView nameText;
	private TextView messageText3;

	public ChatRedPacketsTishiHolder(Context context, int viewType, int viewTag) {
		super(context, viewType, viewTag);
		// The view lookups below require itemView to have been inflated by one of these two side
		// branches.
		if (getSide() == 0) {
			itemView = LinearLayout.inflate(context, R.layout.jw, null);
		} else if (getSide() == 1) {
			itemView = LinearLayout.inflate(context, R.layout.rv, null);
		}
		containerLayout = (LinearLayout) itemView.findViewById(R.id.a0o);
		nameText = (TextView) itemView.findViewById(R.id.a0n);
		messageText3 = (TextView) itemView.findViewById(R.id.a0m);
		textId = R.id.a0n;
		bubbleId = R.id.a0o;
	}

	private void bindEntry(MessageChatEntry entry) {
		if(TextUtils.isEmpty(entry.noticeText)){
			messageText3.setText("");
		}else{
			SpannableString spanablestr=buildClickableText(entry);
			messageText3.setText(spanablestr);
		}
		// LinkMovementMethod is what lets the TextView pass touches on to the ClickableSpan;
		// without it the span is drawn but cannot be clicked.
		messageText3.setMovementMethod(LinkMovementMethod.getInstance());
		if(entry.showBubble){
			containerLayout.setVisibility(View.VISIBLE);
			nameText.setText(entry.bubbleText);
		}else{
			containerLayout.setVisibility(View.GONE);
		}

	}
	private SpannableString buildClickableText(MessageChatEntry entry){
		SpannableString spanablestr = new SpannableString(entry.noticeText);
		// The span is added only when both bounds are non-negative, the start lies inside the text
		// and the end is at most its length. For a 10-character notice, 6..10 is linked, while
		// 6..11 leaves the text plain.
		if(spanablestr.length()>entry.linkStart&&spanablestr.length()>=entry.linkEnd&&entry.linkStart>=0&&entry.linkEnd>=0){
			spanablestr.setSpan(new Clickable(clickListener), entry.linkStart, entry.linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanablestr;
	
	}
	@Override
	public View getItemView(int viewType) {
		if (viewType == 2) {
			return itemView;
		} else {
			return itemView;
		}
	}

	@Override
	public void setListeners(ChatAdapter.ChatAdapterOnclickListener listener,
			ChatAdapter.ChatAdapterOnLongclickListener longclickListener) {
			clickListener = listener;
	}

	@Override
	public void bindMessage(MessageChatEntry message, int position) {
		bindEntry(message);
	}
}
