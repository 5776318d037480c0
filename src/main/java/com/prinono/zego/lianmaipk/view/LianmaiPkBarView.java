/*
 * Drives the PK bar: a two-sided score bar plus a left and a right player strip, filled from a
 * LinkPkGetPkInfoBean. initViews must run first, because it finds the progress bar and creates
 * both strips that later calls depend on. bindPkInfo or updatePkInfo stores the info and gives
 * entry 0 to the left strip and entry 1 to the right. updateScores then splits the bar by the two
 * scores. A tap on either half goes through reportPkClick, which uses the stored info and ownerUid
 * to pick the flag for the PK page. prepareSlideOut pairs with fadeInBar or showBarInstant to
 * bring the bar back in.
 */
package com.prinono.zego.lianmaipk.view;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.bralefen.base.anim.BaseAnimListener;
import com.bralefen.link.LinkManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkViewCtrl;
import com.prinono.zego.lianmaipk.dialog.PKPunishRuleDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;

import java.util.List;

public class LianmaiPkBarView extends LianmaiPkBaseViewController implements View.OnClickListener,
        LianmaiPkViewCtrl {
    private PkProgressBarNew progressBar;
    private LianmaiPkBarPlayerView leftPlayer;
    private LianmaiPkBarPlayerView rightPlayer;
    /**
     * Latest info from bindPkInfo or updatePkInfo; while it is null, taps on the bar do nothing.
     */
    private LinkPkGetPkInfoBean pkInfo;
    /**
     * Room owner's uid, compared with the current user in reportPkClick to decide how the flag is
     * chosen.
     */
    private String ownerUid;

    private PKPunishRuleDialog punishRuleDialog;

    @Override
    protected void releaseViews() {
        super.releaseViews();
        // Closes the rule dialog together with the views so it is not left showing on its own.
        if (punishRuleDialog != null && punishRuleDialog.isShowing()) {
            punishRuleDialog.dismiss();
        }
    }

    /**
     * Picks the flag for the PK page from the side that was tapped. Nothing happens until info is
     * bound and both strips hold current info. When the current user owns the room, or is neither
     * the owner nor a listed participant, the flag is "owner" for the left side and "other" for
     * the right. A participant who is not the owner gets "owner" only when tapping their own side.
     * For example, a guest shown on the right who taps the right half gets "owner".
     */
    private void reportPkClick(boolean left) {
        if (null == pkInfo || leftPlayer.getCurrentPkInfo() == null || rightPlayer.getCurrentPkInfo() == null)
            return;
        String voteUid = left ? leftPlayer.getCurrentPkInfo().getUid() : rightPlayer.getCurrentPkInfo().getUid();

        String sessionId = pkInfo.getPkid();
        boolean isMine = TextUtils.equals(ownerUid, UserUtilsLite.getUserId());
        String meFlag = null;
        if (!isMine) {
            // An update may arrive without a context while the players still hold earlier info;
            // the current user then counts as not being a participant.
            List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> list = pkInfo.getContext() != null ? pkInfo.getContext().getPkinfo() : null;
            boolean contains = false;
            // Scans every entry, so a uid listed more than once still just sets the flag.
            if (list != null) for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean infoBean : list) {
                String pkUid = infoBean.getUid();
                if (TextUtils.equals(UserUtilsLite.getUserId(), pkUid)) {
                    contains = true;
                }
            }
            String leftUid = leftPlayer.getCurrentPkInfo().getUid();
            if (contains) {
                meFlag = TextUtils.equals(voteUid, UserUtilsLite.getUserId()) ? "owner" : "other";
                LianmaiPkUtil.openPkPage(ownerUid, sessionId, getContext(), meFlag);
                return;
            }
            meFlag = TextUtils.equals(voteUid, leftUid) ? "owner" : "other";
            LianmaiPkUtil.openPkPage(ownerUid, sessionId, getContext(), meFlag);
            return;
        }
        String leftUid = leftPlayer.getCurrentPkInfo().getUid();
        meFlag = TextUtils.equals(voteUid, leftUid) ? "owner" : "other";
        LianmaiPkUtil.openPkPage(ownerUid, sessionId, getContext(), meFlag);
    }

    @Override
    public void initViews() {
        super.initViews();
        progressBar = (PkProgressBarNew) findView(R.id.crf);
        // The bar reports which half was tapped, and that side is passed straight to
        // reportPkClick.
        progressBar.setOnProgressClickListener(new PkProgressBarNew.OnPkProgressClick() {
            @Override
            public void onProgressClick(boolean isLeft) {
                reportPkClick(isLeft);
            }
        });

        // Each strip gets this controller's manager and its own child view. The left strip uses
        // the red voter background and the right strip the blue one.
        leftPlayer = new LianmaiPkBarPlayerView(true, com.qihoo.qchatkit.R.drawable.rounded_pk_voter_red, true);
        leftPlayer.setManager(getManager());
        leftPlayer.attachView(getContext(), findView(R.id.csr));
        rightPlayer = new LianmaiPkBarPlayerView(false, com.qihoo.qchatkit.R.drawable.rounded_pk_voter_blue, false);
        rightPlayer.setManager(getManager());
        rightPlayer.attachView(getContext(), findView(R.id.cst));
        findView(R.id.crn);
        setPlayerSides(true);

    }

    /**
     * Gives the two strips opposite voter styles. true puts style 0 on the left and 1 on the
     * right, and false swaps them.
     */
    private void setPlayerSides(boolean left) {
        leftPlayer.setVoterStyle(!left ? 1 : 0);
        rightPlayer.setVoterStyle(left ? 1 : 0);
    }

    public void setProgressVisible(boolean visible) {
    }

    /**
     * 更新PK条中的汇总信息，不在这方法中访问网络
     */
    public void bindPkInfo(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        setTopicText(pkInfo.getTopic());
        if (pkInfo.getContext() != null) {
            updateAwardPercent(pkInfo.getContext().award_percent);
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfos = null;
        if (pkInfo.getContext() != null) {
            pkInfos = pkInfo.getContext().getPkinfo();
        }
        // Needs at least two entries. With fewer, only the topic and award are refreshed and both
        // strips keep whatever they showed before.
        if (pkInfos != null && !Utils.isEmpty(pkInfos) && Utils.size(pkInfos) >= 2) {
            leftPlayer.setCurrentPkInfo(pkInfos.get(0));
            leftPlayer.setCurrentUid(pkInfos.get(0).getUid());
            leftPlayer.setSessionId(pkInfo.getPkid());
            rightPlayer.setCurrentPkInfo(pkInfos.get(1));
            rightPlayer.setCurrentUid(pkInfos.get(0).getUid());
            rightPlayer.setSessionId(pkInfo.getPkid());

            // Unlike updatePkInfo, binding clears the strips' full lists and passes only each
            // side's own entry.
            leftPlayer.setPkInfoList(null);
            rightPlayer.setPkInfoList(null);

            boolean homeIsLeft = LianmaiPkUtil.isSinglePlayerPk(pkInfo);
            final int drawable = homeIsLeft ? R.drawable.d0 : R.drawable.d1;
            setPlayerSides(homeIsLeft);
            Drawable drawable1 = getContext().getResources().getDrawable(drawable);
            updateBarStyle(homeIsLeft);
            // Counts as multi-player when the link manager reports more than one link. This
            // decides whether the covers show the change-room control.
            boolean isMultiPlayer = false;
            if (getManager() != null && getManager().getLinkManager() != null) {
                LinkManager manager = getManager().getLinkManager();
                if (manager.getCurrentAnchor() != null) {
                    leftPlayer.setPkUid(manager.getCurrentAnchor().getUid());
                    rightPlayer.setPkUid(manager.getCurrentAnchor().getUid());
                }
                if (manager.getLinkCount() > 1) {
                    isMultiPlayer = true;
                }
            }
            boolean isAnchor = getManager().isAnchor();
            // Video covers are looked up by each side's uid and may be missing. The two covers
            // always get opposite side styles.
            LianmaiPkVideoCoverController leftCover = getManager().getVideoCoverManager().findController(pkInfos.get(0).getUid());
            if (leftCover != null) {
                leftCover.setSwitchable(isAnchor);
                leftCover.setChangeRoomVisible(isMultiPlayer);
                leftCover.hide();
                leftCover.setSideStyle(!homeIsLeft);
            }
            LianmaiPkVideoCoverController rightCover = getManager().getVideoCoverManager().findController(pkInfos.get(1).getUid());
            if (rightCover != null) {
                rightCover.setSwitchable(isAnchor);
                rightCover.setChangeRoomVisible(isMultiPlayer);
                rightCover.hide();
                rightCover.setSideStyle(homeIsLeft);
            }
        }
    }

    /**
     * Any positive percentage shows the award; zero or a negative value hides it.
     */
    public void updateAwardPercent(int awardPercent) {
        if (awardPercent > 0) {
            setAwardVisible(true);
        } else {
            setAwardVisible(false);
        }
    }

    /**
     * Same flow as bindPkInfo, but it hands both strips the whole info list and leaves the video
     * covers untouched.
     */
    public void updatePkInfo(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        setTopicText(pkInfo.getTopic());
        if (pkInfo.getContext() != null) {
            updateAwardPercent(pkInfo.getContext().award_percent);
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfos = null;
        if (pkInfo.getContext() != null) {
            pkInfos = pkInfo.getContext().getPkinfo();
        }
        // Refreshes the strips only when there are at least two entries; otherwise just the topic
        // and award change.
        if (pkInfos != null && !Utils.isEmpty(pkInfos) && Utils.size(pkInfos) >= 2) {
            leftPlayer.setCurrentPkInfo(pkInfos.get(0));
            leftPlayer.setCurrentUid(pkInfos.get(0).getUid());
            leftPlayer.setSessionId(pkInfo.getPkid());
            rightPlayer.setCurrentPkInfo(pkInfos.get(1));
            rightPlayer.setCurrentUid(pkInfos.get(0).getUid());
            rightPlayer.setSessionId(pkInfo.getPkid());

            leftPlayer.setPkInfoList(pkInfos);
            rightPlayer.setPkInfoList(pkInfos);
            if (getManager() != null && getManager().getLinkManager() != null) {
                LinkManager manager = getManager().getLinkManager();
                if (manager.getCurrentAnchor() != null) {
                    leftPlayer.setPkUid(manager.getCurrentAnchor().getUid());
                    rightPlayer.setPkUid(manager.getCurrentAnchor().getUid());
                }
            }

            boolean homeIsLeft = LianmaiPkUtil.isSinglePlayerPk(pkInfo);
            final int drawable = homeIsLeft ? R.drawable.d0 : R.drawable.d1;
            setPlayerSides(homeIsLeft);
            Drawable drawable1 = getContext().getResources().getDrawable(drawable);
            updateBarStyle(homeIsLeft);
        }
    }

    /**
     * The bar's max and progress are chosen so that a zero score still leaves a visible split.
     */
    public void updateScores(int leftScore, int rightScore, boolean needAnimation) {
        LivingLog.logInfo("LianmaiPkController", "得分:" + "左边得分:" + leftScore + "右边得分:" + rightScore);
        progressBar.setScores(leftScore, rightScore, needAnimation);
        // With no scores, max 2 and progress 1 puts the split in the middle. If only one side has
        // points, that side fills the bar. Otherwise the split follows the real ratio: left 30 and
        // right 10 give max 40 and progress 30, so 75% is left.
        if (leftScore == 0 && rightScore == 0) {
            progressBar.setMax(2);
            progressBar.setProgress(1);
        } else if (leftScore == 0 && rightScore > 0) {
            progressBar.setMax(2);
            progressBar.setProgress(0);
        } else if (leftScore > 0 && rightScore == 0) {
            progressBar.setMax(2);
            progressBar.setProgress(progressBar.getMax());
        } else {
            progressBar.setMax(leftScore + rightScore);
            progressBar.setProgress(leftScore);
        }
    }

    public void setBarBackground(Drawable drawable) {
        progressBar.setBackground(drawable);
    }

    /**
     * The bar style depends both on which side is home and on whether the activity is in portrait.
     */
    public void updateBarStyle(boolean home) {
        boolean portrait = !Utils.isLandscape(getActivity());
        progressBar.setStyle(home, portrait);
    }

    public void setTopic(String topicText) {
        setTopicText(topicText);
    }

    public void setTopicText(String text) {
    }

    public void setAwardVisible(boolean visible) {
    }

    /**
     * Zeroes only the shown scores, with no animation, and leaves max and progress as they were.
     * The null check lets this run before initViews.
     */
    public void resetProgress() {
        if (progressBar != null) {
            progressBar.setScores(0, 0, false);
        }
    }

    public LianmaiPkBarPlayerView getLeftPlayer() {
        return leftPlayer;
    }

    public LianmaiPkBarPlayerView getRightPlayer() {
        return rightPlayer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the response first, so the bar and covers are set up before the manager starts or
     * retries the PK.
     */
    public void startOrRetryPk(LinkPkGetPkInfoBean pkResponse, boolean isRetry) {
        bindPkInfo(pkResponse);
        if (isRetry) {
            getManager().retryPk();
        } else {
            getManager().startPk();
        }
    }

    public void onTimeTick(long leftTimeSeconds) {
    }

    /**
     * Scores are read back from the progress bar, so they reflect the last updateScores or
     * resetProgress.
     */
    public int getLeftScore() {
        return progressBar.getLeftScore();
    }

    public int getRightScore() {
        return progressBar.getRightScore();
    }

    public void onPeopleCountChange(int count) {
        LivingLog.logInfo("LianmaiPkController", "onPeopleCountChange:num:" + count);
    }

    /**
     * Hides the bar and moves the strips' voter items apart. Left moves by minus the left strip's
     * width and right by plus the same width, ready for fadeInBar or showBarInstant.
     */
    public void prepareSlideOut() {
        getRootView().setAlpha(0f);
        int width = leftPlayer.getVoterItemsWidth();
        leftPlayer.onPageChanged(-width);
        rightPlayer.onPageChanged(width);
    }

    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    public View getBarView() {
        return getRootView();
    }

    @Override
    public void fadeInBar() {
        // Fades in over 200 ms and shows both player strips when the fade ends.
        ViewPropertyAnimator animator = getRootView().animate();
        animator.setListener(new BaseAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                leftPlayer.onShow();
                rightPlayer.onShow();
            }
        }).alpha(1f).setDuration(200).start();
    }

    /**
     * Runs through the animator with zero duration, so the strips' onShow is still called from the
     * end listener, as it is in fadeInBar.
     */
    public void showBarInstant() {
        ViewPropertyAnimator animator = getRootView().animate();
        animator.setListener(new BaseAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                leftPlayer.onShow();
                rightPlayer.onShow();
            }
        }).alpha(1f).setDuration(0).start();
    }

    /** The anchor's PK state: the bar shows while a PK is on (any state but 0) and is reset without one. */
    public void updateState(int state) {
        if (state == 0) {
            resetProgress();
        }
        setBarVisible(state != 0);
    }

    /**
     * GONE also removes the bar from layout, not just from sight.
     */
    public void setBarVisible(boolean visible) {
        getRootView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
