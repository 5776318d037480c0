package com.bralefen.knightgroup.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.ixvavan.kuaiya.R;

/** A member row of the transfer list: the club can be handed over to this member. */
public class KnightGroupTransferHolder extends KnightGroupSetDeputyColonelHolder {

    public KnightGroupTransferHolder(android.view.View itemView) {
        super(itemView);
    }

    public static KnightGroupTransferHolder create(ViewGroup parent) {
        return new KnightGroupTransferHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.knightgroup_member_item, parent, false));
    }

    /** size: the list's rows, header included. */
    public void bindData(KnightGroupMember member, int cellPosition, int size) {
        bindMember(member, cellPosition);
        actionView.setText(R.string.knight_group_transfer);
    }

    public void setActionText(int textId) {
        actionView.setText(textId);
    }
}
