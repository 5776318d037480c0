/*
 * Displays only the avatars of chosen admins, one row per group member, loaded through
 * FrescoImageLoader. Rows take no clicks; the data is managed with BaseRVAdapter's list methods.
 */
package com.qihoo.qchatkit.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;

public class GroupChosenAdminsAdapter extends BaseRVAdapter<QHGroupMember> {
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_chosen_admins_item, parent, false));
	}

	private class ViewHolder extends BaseViewHolder<QHGroupMember> {
		private SimpleDraweeView img_admin_avatar;

		private QHGroupMember mModel;

		public ViewHolder(View itemView) {
			super(itemView);

			img_admin_avatar = findViewById(R.id.img_admin_avatar);
		}

		@Override
		public void setModel(QHGroupMember member, int position) {
			mModel = member;

			// member must be non-null, since getAvatar is called on it directly; getItem returns
			// null for an out-of-range position.
			FrescoImageLoader.getInstance().loadImage(img_admin_avatar, member.getAvatar(), "user_avatar");
		}
	}
}
