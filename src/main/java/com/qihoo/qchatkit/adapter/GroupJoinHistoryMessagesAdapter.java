/*
 * Shows history message strings, one text row each; a row whose message is empty or null is hidden
 * but keeps its place.
 */
package com.qihoo.qchatkit.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.qchatkit.R;

public class GroupJoinHistoryMessagesAdapter extends BaseRVAdapter<String> {
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_join_history_message_item, parent, false));
	}

	private static class ViewHolder extends BaseViewHolder<String> {
		private TextView tv_history_message;

		public ViewHolder(View itemView) {
			super(itemView);

			tv_history_message = findViewById(R.id.tv_history_message);
		}

		@Override
		public void setModel(String message, int position) {
			// INVISIBLE keeps the row's space, leaving a blank slot; setting visibility on every
			// bind makes a recycled hidden row visible again for a non-empty message.
			itemView.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);

			tv_history_message.setText(message);
		}
	}

}
