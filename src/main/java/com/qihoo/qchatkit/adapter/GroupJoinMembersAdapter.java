/*
 * Shows member avatars from a list of image URL strings, one image per row, loaded through
 * ImageUtils.showAvator; rows take no clicks.
 */
package com.qihoo.qchatkit.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;

public class GroupJoinMembersAdapter extends BaseRVAdapter<String> {
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_join_member_item, parent, false));
	}

	/**
	 * Static, since the holder reads nothing from the adapter.
	 */
	private static class ViewHolder extends BaseViewHolder<String> {
		private ImageView img_member_avatar;

		public ViewHolder(View itemView) {
			super(itemView);

			img_member_avatar = findViewById(R.id.img_member_avatar);
		}

		@Override
		public void setModel(String avatar, int position) {
			// An empty URL skips loading and clears the recycled view's previous avatar.
			if (TextUtils.isEmpty(avatar)) {
				img_member_avatar.setImageDrawable(null);
				return;
			}

			// Reached only for a non-empty URL, which replaces whatever image the recycled view
			// held.
			ImageUtils.showAvator(avatar, img_member_avatar);
		}
	}
}
