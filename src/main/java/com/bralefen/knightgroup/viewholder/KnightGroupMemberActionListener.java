package com.bralefen.knightgroup.viewholder;

import com.bralefen.knightgroup.bean.KnightGroupMember;

/**
 * The member list screen a member row sits in (its context): it acts on the member whose button
 * was pressed.
 */
public interface KnightGroupMemberActionListener {
    void onMemberAction(KnightGroupMember member);
}
