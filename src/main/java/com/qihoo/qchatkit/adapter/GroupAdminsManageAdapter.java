/*
 * Lists group admins with avatar, display name and a delete icon, plus any member flagged isAdd,
 * which is drawn with an add icon and no delete icon. Taps on the row and on the delete icon both
 * go to one OnAdminManageListener, which receives the member last bound to that holder. Item
 * storage and binding order come from BaseRVAdapter.
 */
package com.qihoo.qchatkit.adapter;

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
import com.qihoo.qchatkit.utils.GroupUtils;

public class GroupAdminsManageAdapter extends BaseRVAdapter<QHGroupMember> {
	private OnAdminManageListener mOnAdminManageListener;

	public interface OnAdminManageListener {
		void onItemClicked(QHGroupMember member);

		void onAdminDeleted(QHGroupMember member);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lay_group_admin_manage_item, parent, false));
	}

	public void setOnAdminManageListener(OnAdminManageListener listener) {
		mOnAdminManageListener = listener;
	}

	/**
	 * Non-static so every holder reads the adapter's listener at click time; a listener set after
	 * rows exist still receives their taps.
	 */
	private class ViewHolder extends BaseViewHolder<QHGroupMember> implements View.OnClickListener {
		private SimpleDraweeView img_admin_avatar;
		private TextView tv_admin_nickname;
		private ImageView img_admin_delete;

		private QHGroupMember mModel;

		public ViewHolder(View itemView) {
			super(itemView);

			// The row and the delete icon share this handler; onClick separates them by the
			// clicked view's id.
			itemView.setOnClickListener(this);

			img_admin_avatar = findViewById(R.id.img_admin_avatar);
			tv_admin_nickname = findViewById(R.id.tv_admin_nickname);
			img_admin_delete = findViewById(R.id.img_admin_delete);
			img_admin_delete.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The delete icon has its own listener, so its taps reach this branch and do not also
			// count as a row tap.
			if (v.getId() == R.id.img_admin_delete) {
				if (mOnAdminManageListener == null)
					return;

				mOnAdminManageListener.onAdminDeleted(mModel);
			} else {
				if (mOnAdminManageListener == null)
					return;

				mOnAdminManageListener.onItemClicked(mModel);
			}
		}

		@Override
		public void setModel(QHGroupMember member, int position) {
			// Stored before the null check, so a holder bound to null later reports null instead
			// of a stale member.
			mModel = member;

			if (mModel == null)
				return;

			if(mModel.isAdd) {
				FrescoImageLoader.getInstance().loadResource(img_admin_avatar, R.drawable.group_manager_add);
			} else {
				FrescoImageLoader.getInstance().loadImage(img_admin_avatar, member.getAvatarUrl(), "user_avatar");
			}

			// INVISIBLE rather than GONE keeps the icon's space, so the add entry lines up with
			// admin rows.
			img_admin_delete.setVisibility(mModel.isAdd ? View.INVISIBLE : View.VISIBLE);
			tv_admin_nickname.setText(GroupUtils.nickName2DisplayName(member.getNickname()));
		}
	}
}
