/*
 * Binds a type-13 tip whose text carries two clickable ranges. bindBlackTip builds the text
 * through buildSpannable, enables link movement so the spans receive taps, and toggles the header.
 * Each Clickable span stores a tag, 100 or 101, writes it onto the tapped view and forwards the
 * tap to the adapter's click listener, so that listener tells the two ranges apart by the view
 * tag. setListeners must run before binding, because each span captures the listener held at build
 * time.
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

public class LaHeiTiShiHolder extends ChatHolder {

	private TextView extraText;
	private TextView contentText;
	private LinearLayout blackTipLayout;
	private ChatAdapter.ChatAdapterOnclickListener mItemOnclickListener;

	public LaHeiTiShiHolder(Context context, int type,int holderTag) {
		super(context, type,holderTag);
		if(getSide() == 0){
			itemView = LinearLayout.inflate(context, R.layout.jp, null);
		}else if(getSide() == 1){
			itemView = LinearLayout.inflate(context, R.layout.rm, null);
		}
		blackTipLayout = (LinearLayout) itemView.findViewById(R.id.yw);
		extraText = (TextView) itemView.findViewById(R.id.yv);
		contentText = (TextView) itemView.findViewById(R.id.yu);
		textId = R.id.yv;
		bubbleId = R.id.yw;
	}

	private void bindBlackTip(MessageChatEntry data) {
		if (TextUtils.isEmpty(data.content)) {
			contentText.setText("");
		} else {
			contentText.setText(buildSpannable(data));
		}
		// Without LinkMovementMethod the TextView would not deliver touches to ClickableSpan, and
		// the two ranges would not react.
		contentText.setMovementMethod(LinkMovementMethod.getInstance());
		if (data.showHeader) {
			blackTipLayout.setVisibility(View.VISIBLE);
			extraText.setText(data.headerText);
		} else {
			blackTipLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses a copy of the entry's own spannableText when present, so spans set here are not added
	 * to that shared object across binds.
	 */
	private SpannableString buildSpannable(MessageChatEntry data) {
		// Starts from content; a non-null spannableText replaces it entirely, so the span offsets
		// must fit that text.
		SpannableString spannableString = new SpannableString(data.content);
		if (data.spannableText != null) {
			spannableString = new SpannableString(data.spannableText);
		}

		// If any offset is negative or past the end, no span is added at all; for example, length
		// 10 with a first range of 2..4 and a second of 6..11 returns plain text, so the valid
		// first range gets no span either.
		if (spannableString == null || spannableString.length() < data.firstSpanStart
				||(spannableString.length()<data.firstSpanEnd)
				||(spannableString.length()<data.secondSpanStart)
				|| spannableString.length() < data.secondSpanEnd || data.firstSpanStart < 0 || data.firstSpanEnd < 0 || data.secondSpanStart < 0 || data.secondSpanEnd < 0) {
			return spannableString;
		}
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps each range from growing when text is inserted at its
		// edges.
		spannableString.setSpan(
				new Clickable(mItemOnclickListener, 100), data.firstSpanStart, data.firstSpanEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(
				new Clickable(mItemOnclickListener, 101), data.secondSpanStart, data.secondSpanEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	@Override
	public View getItemView(int tag) {

		switch (tag) {
		case 13: {
			return itemView;
		}
		default:
			return itemView;
		}
	}

	@Override
	public void setListeners(
			ChatAdapter.ChatAdapterOnclickListener mItemOnclickListener,
			ChatAdapter.ChatAdapterOnLongclickListener mItemOnLongclickListener) {
		// Only the click listener is kept; this holder never uses the long-click listener.
		this.mItemOnclickListener = mItemOnclickListener;
	}

	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener delegate;
		private int tag = -1;

		public Clickable(final View.OnClickListener mItemOnclickListener,
				int tag) {
			delegate = mItemOnclickListener;
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			// The tag is written onto the clicked view itself, overwriting any tag it held, before
			// the listener reads it.
			if (v != null) {
				v.setTag(tag);
			}
			delegate.onClick(v);
		}

		/**
		 * Draws both ranges in red with no underline or shadow, replacing the default link
		 * styling.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.clearShadowLayer();
			ds.setColor(Color.parseColor("#FF0000"));
		}
	}

	@Override
	public void bindMessage(MessageChatEntry data, int position) {
		if (data != null && data.type == 13) {
			bindBlackTip(data);
		}
	}

}
