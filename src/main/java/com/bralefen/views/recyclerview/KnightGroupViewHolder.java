/*
 * Binds one list row that shows up to five member avatars, a tip line and a countdown label, and
 * opens a club dialog when the row is tapped. A tap needs a login token, is ignored while an
 * earlier lookup is pending, and, when no live session is running, first goes through the
 * invisible-mode dialog from NobleInvisibleHelper. jumpToClub then fetches the user's own club and
 * compares it with the bound busInfo. A matching id opens KnightGroupBelongsDialogActivity with
 * the stored author and live id; otherwise KnightGroupOtherDialogActivity opens for the bound
 * club. The setters only store values that are read at tap time, so they need to be called while
 * the row is bound.
 */
package com.bralefen.views.recyclerview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.bean.chat.KnightGroupBusBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBelongsDialogActivity;
import com.bralefen.knightgroup.activities.KnightGroupOtherDialogActivity;
import com.bralefen.knightgroup.bean.KnightGroupMyClubInfo;
import com.bralefen.live.LiveFragment;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.ArrayList;
import java.util.List;

public class KnightGroupViewHolder extends RecyclerView.ViewHolder {

    public static final String TAG = "KnightGroupViewHolder";
    /**
     * Five avatar slots in layout order; setAvatars fills them by index.
     */
    private List<SimpleDraweeView> avatarViews = new ArrayList<>();

    private TextView tipView;
    private TextView timeView;
    /**
     * Club this row stands for; its id is compared with the user's own club id and parsed as an
     * int for the other-club dialog.
     */
    private KnightGroupBusBeanGetter busInfo;

    /**
     * Run after the jump when the invisible dialog is cancelled.
     */
    NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;

    public KnightGroupViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setBackgroundResource(R.drawable.aw3);
        tipView = itemView.findViewById(R.id.e8y);
        itemView.findViewById(R.id.bnx);
        timeView = itemView.findViewById(R.id.e8t);
        avatarViews.add((SimpleDraweeView) itemView.findViewById(R.id.bge));
        avatarViews.add((SimpleDraweeView) itemView.findViewById(R.id.bgf));
        avatarViews.add((SimpleDraweeView) itemView.findViewById(R.id.bgg));
        avatarViews.add((SimpleDraweeView) itemView.findViewById(R.id.bgh));
        avatarViews.add((SimpleDraweeView) itemView.findViewById(R.id.bgi));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Without a token the row sends the user to login instead; the context is cast to
                // Activity, so the row has to live inside an Activity.
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) v.getContext());
                    return;
                }

                // isRequesting blocks repeat clicks while a club lookup is in flight.
                if (isRequesting) {
                    LivingLog.logInfo(TAG, "onClick isRequesting is true return" );
                    return;
                }

                // During a live session the club opens directly; otherwise the dialog's choice
                // decides.
                if (LiveFragment.isLiveRunning()) {
                    jumpToClub();
                } else {
                    // Both cancel and skip go on to the club, and only cancel also runs
                    // invisibleCallBack; confirm does nothing here.
                    NobleInvisibleHelper.getInstance().showInvisibleDialog(v.getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onCancel() {
                            jumpToClub();

                            LivingLog.logInfo(TAG, "---onInvisibleDialogOK---");
                            if (invisibleCallBack != null) {
                                invisibleCallBack.run();
                            }
                        }

                        @Override
                        public void onSkip() {
                            jumpToClub();
                        }
                    });
                }
            }
        });
    }

    /**
     * True from jumpToClub until the response or failure arrives; only onClick checks it, so
     * calling jumpToClub directly bypasses the guard.
     */
    private boolean isRequesting = false;

    private void jumpToClub() {
        isRequesting = true;
        NetManagerUtils.getMyClubInfo(new ModelRequestListener<KnightGroupMyClubInfo>() {
            @Override
            public void onResponse(KnightGroupMyClubInfo knightGroupMyClubInfo) {

                // The own-club path needs a successful reply (errno 0) that carries club info,
                // plus a non-empty bound id equal to the user's club id as text. For example, a
                // bound "123" matches clubId 123, because the number is turned into a string by
                // concatenating it with "".
                if (knightGroupMyClubInfo != null &&
                        knightGroupMyClubInfo.errno == 0 &&
                        knightGroupMyClubInfo.clubInfo != null &&
                        busInfo != null &&
                        !TextUtils.isEmpty(busInfo.getClubId()) &&
                        busInfo.getClubId().equals(knightGroupMyClubInfo.clubInfo.clubId + "")) {
                    LivingLog.logInfo(TAG, String.format("跳转到所属战团 mAuthor:%s,mLiveid:%s", mAuthor, mLiveid));
                    KnightGroupBelongsDialogActivity.start(KnightGroupViewHolder.this.itemView.getContext(), mAuthor, mLiveid, knightGroupMyClubInfo);
                    // Both dialog paths set the same disturb state flag after starting the
                    // activity.
                    DialogDisturbWatcher.getInstance().setDisturbState(14,true);
                } else {
                    // Any mismatch or unsuccessful reply lands here; a null bound id only logs,
                    // and no dialog opens.
                    if (busInfo.getClubId() != null) {
                        LivingLog.logInfo(TAG, String.format("跳转到他人团页面 club_id:%s", busInfo.getClubId()));
                        KnightGroupOtherDialogActivity.start(KnightGroupViewHolder.this.itemView.getContext(), Integer.valueOf(busInfo.getClubId()));
                        DialogDisturbWatcher.getInstance().setDisturbState(14,true);
                    } else {
                        LivingLog.logInfo(TAG, "跳转到他人团页面失败 原因:mKnightGroupBusInfo.getClubId() == null");
                    }
                }
                // Cleared only after the dialog has been started, so taps stay blocked for the
                // whole handling.
                isRequesting = false;
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, KnightGroupMyClubInfo knightGroupMyClubInfo) {
                // On failure the guard is cleared first. If an id is bound, the other-club dialog
                // opens without the own-club comparison.
                isRequesting = false;

                if (busInfo.getClubId() != null) {
                    KnightGroupOtherDialogActivity.start(KnightGroupViewHolder.this.itemView.getContext(), Integer.valueOf(busInfo.getClubId()));
                }

            }

            @Override
            public void onAsyncResponse(KnightGroupMyClubInfo knightGroupMyClubInfo) {

            }
        });
    }


    /**
     * Inflates the row without attaching it to parent, because RecyclerView attaches rows itself.
     */
    public static KnightGroupViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.gi, parent, false);
        return new KnightGroupViewHolder(view);
    }

    /**
     * For each slot i, the avatar of member i is loaded if one exists, and a placeholder drawable
     * is shown otherwise. Members past the fifth are not shown, and an empty list gives five
     * placeholders.
     */
    public void setAvatars(List<KnightGroupBusBean.Memeber> members) {
        for (int i = 0; i < avatarViews.size(); ++i) {
            if (i < members.size()) {
                FrescoImageLoader.getInstance().loadImage(avatarViews.get(i), members.get(i).avatar, "knight_group");
            } else {
                FrescoImageLoader.getInstance().loadResource(avatarViews.get(i), R.drawable.bip);
            }
        }
    }

    /**
     * Passed to the own-club dialog; set through setAuthorAndLiveId.
     */
    private String mAuthor;
    private String mLiveid;

    public void setAuthorAndLiveId(String author, String liveid) {
        this.mAuthor = author;
        this.mLiveid = liveid;
    }

    public void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    /**
     * Shows the nickname followed by a fixed suffix.
     */
    public void showTip(String nickname) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(nickname + "团降临中");
    }

    public void setBusInfo(KnightGroupBusBeanGetter bean) {
        this.busInfo = bean;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack invisibleCallBack) {
        this.invisibleCallBack = invisibleCallBack;
    }

    /**
     * KnightCountDownWrapper calls this at every tick, and with an empty string when the countdown
     * finishes.
     */
    public void setTimeText(String timeText) {
        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

}
