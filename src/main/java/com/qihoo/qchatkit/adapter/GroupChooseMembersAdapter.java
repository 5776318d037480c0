/*
 * Shows group members for selection, each row with avatar, name, a checked or unchecked box and a
 * first-character header. setSearchMode hides every header and rebinds all rows. The box follows
 * member.isSelected, which this adapter never changes; a tap only forwards the bound member to
 * OnItemClickListener.
 */
package com.qihoo.qchatkit.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;

public class GroupChooseMembersAdapter extends BaseRVAdapter<QHGroupMember> {
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Starts false, so headers show until search mode is turned on.
	 */
	private boolean mIsSearchMode = false;

	public interface OnItemClickListener {
		void onItemClicked(QHGroupMember member);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_choose_members_item, parent, false));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setSearchMode(boolean searchMode) {
		mIsSearchMode = searchMode;

		notifyDataSetChanged();
	}

	private class ViewHolder extends BaseViewHolder<QHGroupMember> implements View.OnClickListener {
		private SimpleDraweeView img_member_avatar;
		private TextView tv_member_name;
		private TextView tv_first_char;
		private ImageView img_selected;

		private QHGroupMember mModel;

		public ViewHolder(View itemView) {
			super(itemView);

			itemView.setOnClickListener(this);

			tv_first_char = findViewById(R.id.tv_first_char);
			img_selected = findViewById(R.id.img_selected);
			img_member_avatar = findViewById(R.id.img_member_avatar);
			tv_member_name = findViewById(R.id.tv_member_name);
		}

		@Override
		public void onClick(View v) {
			// A listener must be set before any tap, since it is called without a null check.
			mOnItemClickListener.onItemClicked(mModel);
		}

		@Override
		public void setModel(QHGroupMember member, int position) {
			// member must be non-null; its fields are read directly below.
			mModel = member;

			tv_first_char.setText(member.firstChar);

			// Header shows only outside search mode and when firstChar is non-empty: "A" is
			// visible normally but GONE while searching.
			boolean showFirstChar = !mIsSearchMode
					&& !TextUtils.isEmpty(member.firstChar);
			tv_first_char.setVisibility(showFirstChar ? View.VISIBLE : View.GONE);

			FrescoImageLoader.getInstance().loadImage(img_member_avatar, member.getAvatar(), "user_avatar");
			// Both states are set on every bind so a recycled row never keeps the previous
			// member's box.
			img_selected.setImageResource(member.isSelected
					? R.drawable.group_box_selected
					: R.drawable.group_box_normal);

			tv_member_name.setText(member.getNickname());
		}
	}
}
