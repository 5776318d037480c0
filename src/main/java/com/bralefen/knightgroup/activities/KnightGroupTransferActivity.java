/*
 * Lets the club's colonel pick a member to hand the club to. The shared member-list base class
 * runs the screen, and this class supplies its title, an adapter whose rows report taps back here,
 * and a loader for the club's managed member list. A tap opens a confirm dialog that names the
 * member. On OK the dialog closes, and the transfer request goes out with the base class's
 * actionListener(). The base class's onActionDone hook is overridden here to finish the screen.
 */
package com.bralefen.knightgroup.activities;

import android.app.Activity;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.adapter.KnightGroupTransferAdapter;
import com.bralefen.knightgroup.bean.KnightGroupMember;
import com.bralefen.knightgroup.bean.KnightGroupMemberListBean;
import com.bralefen.knightgroup.viewholder.KnightGroupMemberActionListener;
import com.bralefen.knightgroup.dataloader.KnightGroupMemberManageListDataLoader;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.utils.StringUtilsLite;
import com.ixvavan.kuaiya.R;

/**
 * The colonel hands the club over to a member, after confirming; the screen then closes, as the
 * former colonel no longer manages the club.
 */
public class KnightGroupTransferActivity extends KnightGroupMemberListActivity<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList>
        implements KnightGroupMemberActionListener {

    /**
     * Delegates to the base class's generic start, naming this class as the screen to open; clubId
     * and requestCode are passed on unchanged.
     */
    public static void start(Activity activity, int clubId, int requestCode) {
        start(activity, KnightGroupTransferActivity.class, clubId, requestCode);
    }

    @Override
    protected int getTitleId() {
        return R.string.knight_group_transfer_title;
    }

    @Override
    protected RecyclerListViewWrapper.RefreshAdapter<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> createAdapter() {
        // The adapter gets this activity as its KnightGroupMemberActionListener, so a row's action
        // ends up in onMemberAction.
        return new KnightGroupTransferAdapter(loadMoreListener, this);
    }

    @Override
    protected RecyclerListViewWrapper.RefreshListener<KnightGroupMemberListBean.MemberList, KnightGroupMemberListBean.MemberList> createLoader() {
        return new KnightGroupMemberManageListDataLoader(clubId);
    }

    @Override
    public void onMemberAction(final KnightGroupMember member) {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        // Uses the verified name, or the bare uid when the member has no user info; for example, a
        // member with uid 1024 and no info is shown as "1024".
        dialog.setContentText(StringUtilsLite.getString(R.string.knight_group_transfer_confirm,
                member.userInfo != null ? member.userInfo.getVerifiedName() : String.valueOf(member.uid)));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
                // The dialog is dismissed before the request is sent, so it is gone while the
                // transfer runs; clubId and the chosen member's uid identify the handover.
                NetManagerUtils.transferClub(clubId, member.uid, actionListener());
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }

            @Override
            public void Trigger(Object obj) {
            }
        });
        dialog.show();
    }

    @Override
    protected void onActionDone() {
        // This is the base class's hook for a finished action. Here it closes the screen rather
        // than leaving the member list up.
        finish();
    }
}
