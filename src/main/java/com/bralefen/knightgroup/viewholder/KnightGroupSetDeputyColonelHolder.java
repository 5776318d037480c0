/*
 * Binds a member row (avatar, name, action button) for the deputy colonel list; the transfer list
 * reuses it through a subclass. bindMember fills the shared parts and the edge padding, and
 * bindData then sets the button text and whether it can be pressed. A press goes to the hosting
 * context, with the member bound last, when that context implements
 * KnightGroupMemberActionListener.
 */
package com.bralefen.knightgroup.viewholder;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.main.feed.FeedViewHolder;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * A member row of the deputy colonel list: a deputy can be taken back to an ordinary member, an
 * ordinary member made a deputy while the quota is not full. cellPosition: 1 first row of its
 * section, 2 last, 0 any other.
 */
public class KnightGroupSetDeputyColonelHolder extends FeedViewHolder {
    final SimpleDraweeView avatarView;
    final TextView nameView;
    final TextView actionView;
    KnightGroupMember member;

    public KnightGroupSetDeputyColonelHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.knight_member_avatar);
        nameView = itemView.findViewById(R.id.knight_member_name);
        actionView = itemView.findViewById(R.id.knight_member_action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // member is null until the first bind, and a row in a screen that does not
                // implement the interface does nothing on press.
                if (member != null && itemView.getContext() instanceof KnightGroupMemberActionListener) {
                    ((KnightGroupMemberActionListener) itemView.getContext()).onMemberAction(member);
                }
            }
        });
    }

    public static KnightGroupSetDeputyColonelHolder create(ViewGroup parent) {
        return new KnightGroupSetDeputyColonelHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.knightgroup_member_item, parent, false));
    }

    void bindMember(KnightGroupMember member, int cellPosition) {
        this.member = member;
        nameView.setText(member.userInfo != null ? member.userInfo.getVerifiedName() : String.valueOf(member.uid));
        if (member.userInfo != null && member.userInfo.avatar != null && !member.userInfo.avatar.isEmpty()) {
            FrescoImageLoader.getInstance().loadImage(avatarView, member.userInfo.avatar, "knight_group");
        } else {
            // Clears the avatar so a recycled row does not show the previous member's picture.
            avatarView.setImageURI((Uri) null);
        }
        // Extra space goes above the first row of a section (cellPosition 1) and below the last
        // (2). Other rows get none, and a one-row section gets only the space for the value it is
        // given.
        itemView.setPadding(0, cellPosition == 1 ? itemView.getResources().getDimensionPixelSize(R.dimen.knight_member_cell_edge) : 0,
                0, cellPosition == 2 ? itemView.getResources().getDimensionPixelSize(R.dimen.knight_member_cell_edge) : 0);
    }

    public void bindData(KnightGroupMember member, int cellPosition, boolean full) {
        bindMember(member, cellPosition);
        boolean deputy = member.role == KnightGroupMember.ROLE_DEPUTY_COLONEL;
        actionView.setText(deputy ? R.string.knight_group_deputy_cancel : R.string.knight_group_deputy_set);
        // A deputy can always be taken back. Making a new one is disabled once the quota is full:
        // full=true and a non-deputy role give a disabled button.
        actionView.setEnabled(deputy || !full);
    }
}
