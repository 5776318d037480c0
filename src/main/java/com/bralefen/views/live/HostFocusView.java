/*
 * Shows a live room host bar with name, avatar and description, plus a follow button, a fans group
 * icon, a lottery countdown and one-shot Lottie guide animations that share the same space. Which
 * control shows is decided by feed.author's followed flag, whether the bar is expanded, whether a
 * lottery is running (which hides follow, fans icon and Lottie), and the Xpack flag, which keeps
 * the fans icon hidden. Reminder animations are driven by a main-looper WeakHandler whose messages
 * re-post themselves every 9 seconds a few times, and resetViews clears those counters, pending
 * messages and animation state. Avatar, follow and lottery clicks are reported to the owner
 * through OnHostFocusClickListener, while follow requests and the fans group dialog are also
 * handled here.
 */
package com.bralefen.views.live;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.XpackConfig;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.focuslottery.LotteryTimeView;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.live.LiveChoujiangManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;

public class HostFocusView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    /**
     * The AnimatorSet from the last playAnim call; it is ended before a new one starts or when
     * views reset, so its end alpha is applied.
     */
    Animator animator;
    private Context context;
    private TextView nameView;
    private TextView descView;
    private GoldBorderRoundedView goldBorderView;
    private LotteryTimeView lotteryTimeView;
    private ImageView followButton;
    private ImageView fansGroupIcon;
    private LinearLayout fansGroupLayout;
    private LottieAnimationView lottieView;
    private CanshowLottery canshowLottery;
    private View divider;
    private BaseFocusFeed feed;
    private OnHostFocusClickListener clickListener;
    private OnLotteryTimeListener lotteryListener;
    /**
     * Name width while no countdown is shown; setLotteryVisible narrows the name to 60dp while the
     * countdown takes room.
     */
    private int collapsedNameWidth = DisplayUtils.dip2px(70);
    /**
     * Runs the reminder and join-reset messages on the main thread, so handleMessage can touch
     * views directly.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Last expand state passed to updateButtons; startLottery and updateFollowState only change
     * visibility while this is true.
     */
    private boolean expanded = true;
    /**
     * While true, follow button, fans icon and Lottie stay hidden and updateButtons only toggles
     * the countdown.
     */
    private boolean lotteryActive = false;
    private boolean isMember = false;
    private boolean isSign = false;
    /**
     * Ticks of each reminder loop; both are reset to 0 when the loop ends or in resetViews.
     */
    int lotteryClockCount = 0;
    int followClockCount = 0;
    boolean clockStopped = false;
    /**
     * When true, fans group reminder ticks still run but skip the sign-in animation.
     */
    boolean animCanceled = false;
    /**
     * When true, lottery reminder ticks skip the five-minute animation until resetViews clears it.
     */
    boolean fansGroupShown = false;
    /**
     * Forwards countdown events; on finish it leaves lottery mode and rebuilds the buttons,
     * passing isNotify as playJoinAnim so a notify finish shows the member fans icon.
     */
    private LotteryTimeView.OnLotteryTimeListener timeListener = new LotteryTimeView.OnLotteryTimeListener() {
        @Override
        public void onFinish(boolean isNotify) {
            lotteryActive = false;
            setLotteryVisible(false);
            updateButtons(expanded, isNotify);
            if (lotteryListener != null) {
                lotteryListener.finish();
            }
        }

        @Override
        public void onTick(long remaining) {
            if (lotteryListener != null) {
                lotteryListener.onTick(remaining);
            }
        }
    };
    /**
     * Makes each fade play once; returns its argument so calls can be nested inside playTogether,
     * and passes null through untouched.
     */
    private ObjectAnimator configureAnimator(ObjectAnimator objectAnimator, long duration, int repeatMode) {
        if (objectAnimator != null) {
            objectAnimator.setRepeatCount(0);
            objectAnimator.setRepeatMode(repeatMode);
            objectAnimator.setDuration(duration);
        }
        return objectAnimator;
    }

    public HostFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HostFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, com.bralefen.R.styleable.i);
        array.getBoolean(0, true);
        init(context);
        // The attribute array is recycled only after init has inflated the children.
        array.recycle();
    }

    public void setPlaceholder(boolean placeholder) {
    }

    /**
     * The divider is shown and hidden together with the countdown, which it separates from the
     * name.
     */
    private void setLotteryVisible(boolean active) {
        if (active) {
            if (lotteryTimeView != null) {
                lotteryTimeView.setVisibility(VISIBLE);
            }
            if (divider != null) {
                divider.setVisibility(VISIBLE);
            }
            if (nameView != null) {
                nameView.setMaxWidth(DisplayUtils.dip2px(60));
            }
        } else {
            if (lotteryTimeView != null) {
                lotteryTimeView.setVisibility(GONE);
            }
            if (divider != null) {
                divider.setVisibility(GONE);
            }
            if (nameView != null) {
                nameView.setMaxWidth(collapsedNameWidth);
            }
        }
    }

    /**
     * Only a fans group member who has not signed in gets the repeating sign-in reminder; anyone
     * else sets animCanceled so queued ticks skip the animation.
     */
    private void startFollowClock() {
        if (isMember && !isSign) {
            handler.sendEmptyMessage(MSG_SHOW_FANSGROUP_CLOCK);
        } else {
            animCanceled = true;
        }
    }

    /**
     * A null feed or author leaves the previous name and avatar on screen.
     */
    private void bindAuthor(BaseFocusFeed item) {
        if (item == null || item.author == null) {
            return;
        }
        setNameText(item.author.getVerifiedName());
        goldBorderView.setAuthor(item.author, null, 0, 0);
    }

    public void setNameMaxWidth(int maxWidth) {
        nameView.setMaxWidth(maxWidth);
    }

    public void setClickListener(OnHostFocusClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLotteryTimeListener(OnLotteryTimeListener lotteryTimeListener) {
        this.lotteryListener = lotteryTimeListener;
    }

    /**
     * Posts at once; later ticks are re-posted by handleMessage.
     */
    public void startLotteryClock() {
        handler.sendEmptyMessage(MSG_SHOW_LOTTERY_CLOCK);
    }

    public void hideLottie() {
        lottieView.setVisibility(GONE);
    }

    /**
     * The first branch covers an unfollow of someone else's room; follow events and the user's own
     * room fall to the else branch, where the flag is stored only for other users. In both
     * branches the flag is stored before the lottery check, so it is current when the lottery
     * ends, and the buttons change only when expanded.
     */
    public void updateFollowState(boolean follow) {
        if (feed != null && feed.author != null && !UserUtilsLite.getUid().equals(feed.author.uid) && !follow) {
            feed.author.followed = follow;
            if (lotteryActive) {
                return;
            }
            if (expanded) {
                followButton.setVisibility(VISIBLE);
                fansGroupIcon.setVisibility(GONE);
            }
        } else {
            if (feed != null && feed.author != null && !UserUtilsLite.getUid().equals(feed.author.uid)) {
                feed.author.followed = follow;
            }
            if (lotteryActive) {
                return;
            }
            if (expanded) {
                followButton.setVisibility(GONE);
                if (XpackConfig.Companion.isXpack()) {
                    fansGroupIcon.setVisibility(GONE);
                } else {
                    fansGroupIcon.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void refreshFollow(boolean expand) {
        updateButtons(expand, false);
    }

    /**
     * Decides which control shows: lottery mode shows only the countdown when expanded; a join
     * animation shows the member icon; a followed host shows the fans icon unless Xpack; otherwise
     * only the follow button. The expand state is stored before the null feed check, so it holds
     * even when nothing can be drawn yet.
     */
    public void updateButtons(boolean expand, boolean playJoinAnim) {
        expanded = expand;
        if (feed == null || feed.author == null) {
            return;
        }
        if (lotteryActive) {
            //如果是抽奖状态，就放在这个判断里
            setLotteryVisible(expand);
            return;
        }
        //退出抽奖状态
        setLotteryVisible(false);
        //自己不显示关注加入粉丝团
        if (!playJoinAnim && TextUtils.equals(feed.author.getUid(), UserUtilsLite.getUid())) {
            return;
        }
        if (playJoinAnim) {
            if (expand) {
                followButton.setVisibility(GONE);
                if (XpackConfig.Companion.isXpack()) {
                    fansGroupIcon.setVisibility(GONE);
                } else {
                    // b54 is the icon setFansGroupIcon uses for members, since a join animation
                    // means the user has just joined.
                    fansGroupIcon.setImageResource(R.drawable.b54);
                    fansGroupIcon.setVisibility(VISIBLE);
                }
            } else {
                followButton.setVisibility(GONE);
                fansGroupIcon.setVisibility(GONE);
            }
        } else if (feed.author.followed) {
            if (expand) {
                followButton.setVisibility(GONE);
                if (XpackConfig.Companion.isXpack()) {
                    fansGroupIcon.setVisibility(GONE);
                } else {
                    fansGroupIcon.setVisibility(VISIBLE);
                }
                lottieView.setVisibility(GONE);
            } else {
                followButton.setVisibility(GONE);
                fansGroupIcon.setVisibility(GONE);
                lottieView.setVisibility(GONE);
            }
        } else {
            AuchorBean bean = feed.author;
            // In this branch playJoinAnim is false, so the own-room case already returned above.
            boolean follow = !TextUtils.equals(bean.getUid(), UserUtilsLite.getUid());
            if (expand && follow) {
                followButton.setVisibility(VISIBLE);
            } else {
                followButton.setVisibility(GONE);
            }
            fansGroupIcon.setVisibility(GONE);
            lottieView.setVisibility(GONE);
        }
    }

    public void playJoinAnim() {
        playAnim(PLAY_JOIN_FANS);
    }

    /**
     * A remaining time of zero or less is ignored, leaving the current buttons as they are.
     */
    public void startLottery(long remain, boolean notify) {
        if (remain <= 0) {
            return;
        }
        lotteryActive = true;
        lotteryTimeView.start(remain);
        lotteryTimeView.setNotifyOnFinish(notify);
        // When collapsed the countdown runs but stays hidden until updateButtons expands the bar.
        if (expanded) {
            setLotteryVisible(true);
        }
        followButton.setVisibility(GONE);
        fansGroupIcon.setVisibility(GONE);
        lottieView.setVisibility(GONE);
        // The listener is attached after start, so onFinish and onTick from this countdown reach
        // timeListener.
        lotteryTimeView.setListener(timeListener);
    }

    public void setDescription(String description) {
        if (descView != null) {
            descView.setText(description);
        }
    }

    public void setFansGroupIcon(boolean member) {
        // Member picks b54, non-member b52; this only sets the image, not the visibility.
        int iconResId = member ? R.drawable.b54 : R.drawable.b52;
        fansGroupIcon.setImageResource(iconResId);
    }

    /**
     * Clears the displayed host and the countdown, but keeps feed, expand state and any pending
     * handler messages.
     */
    public void reset() {
        lotteryActive = false;
        setNameText("");
        followButton.setVisibility(GONE);
        fansGroupIcon.setVisibility(GONE);
        lottieView.setVisibility(GONE);
        goldBorderView.setAuthor(null, null, 0, 0);
        lotteryTimeView.clear();
        setLotteryVisible(false);
    }

    /**
     * Drops both listeners after reset so no callback reaches the owner once the bar is released.
     */
    public void release() {
        reset();
        clickListener = null;
        lotteryListener = null;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The room goes to the background: the reminder clocks stop and the lottie animation holds. */
    public void pause() {
        // Removes only the two reminder loops; a pending join reset still runs.
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK);
        handler.removeMessages(MSG_SHOW_LOTTERY_CLOCK);
        if (lottieView != null) {
            lottieView.pauseAnimation();
        }
    }

    /**
     * Each reminder loop ticks every 9 seconds while its count is at most 3: ticks 1 to 3 re-post,
     * tick 4 (about 27 seconds after the first) resets. That fourth tick's animation is ended in
     * the same call by resetViews, so three animations play through.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_SHOW_FANSGROUP_CLOCK) {
            followClockCount++;
            if (!animCanceled) {
                LivingLog.logInfo("lhh","animCanceled" + clockStopped);
                playAnim(PLAY_SIGN_IN);
            }
            LivingLog.logInfo("lhh","MSG_SHOW_FANSGROUP_CLOCK1"+ followClockCount);
            // Removes any duplicate queued tick so only one loop of this kind runs.
            handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK);
            if (followClockCount <= 3 && !clockStopped) {
                LivingLog.logInfo("lhh","MSG_SHOW_FANSGROUP_CLOCK2"+ followClockCount);
                handler.sendEmptyMessageDelayed(MSG_SHOW_FANSGROUP_CLOCK, 9000);
            } else {
                followClockCount = 0;
                resetViews();
            }
        } else if (msg.what == MSG_SHOW_LOTTERY_CLOCK) {
            lotteryClockCount++;
            LivingLog.logInfo("lhh","MSG_SHOW_FANSGROUP_CLOCK3" + lotteryClockCount);
            if (!fansGroupShown) {
                playAnim(PLAY_FIVE_MIN);
            }
            handler.removeMessages(MSG_SHOW_LOTTERY_CLOCK);
            if (lotteryClockCount <= 3 && !clockStopped) {
                LivingLog.logInfo("lhh","MSG_SHOW_FANSGROUP_CLOCK4"+ lotteryClockCount);
                handler.sendEmptyMessageDelayed(MSG_SHOW_LOTTERY_CLOCK, 9000);
            } else {
                lotteryClockCount = 0;
                resetViews();
            }
        } else if (msg.what == MSG_JOIN_RESET) {
            resetViews();
        }
    }

    /**
     * Returns null when no feed or author is bound, which bindClub treats as accepting any club
     * data.
     */
    public String getAuthorUid() {
        if (feed != null && feed.author != null) {
            return feed.author.getUid();
        }
        return null;
    }

    /**
     * In the layout editor nothing is inflated, so the child fields stay null there.
     */
    public void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        inflate(context, R.layout.kk, this);
        setBackgroundResource(com.qihoo.qchat.R.color.color_transparent);
        nameView = findViewById(R.id.dsp);
        nameView.setOnClickListener(this);
        goldBorderView = (GoldBorderRoundedView) findViewById(R.id.jj);
        goldBorderView.setOnClickListener(this);
        descView = findViewById(R.id.dsq);
        descView.setOnClickListener(this);
        followButton = findViewById(R.id.dso);
        followButton.setOnClickListener(this);
        fansGroupIcon = findViewById(R.id.dsa);
        fansGroupIcon.setOnClickListener(this);
        lottieView = findViewById(R.id.ds_);
        lottieView.setOnClickListener(this);
        lotteryTimeView = findViewById(R.id.c5n);
        lotteryTimeView.setOnClickListener(this);
        // The layout and divider get no click listener; the layout is only the target of the fade
        // animations.
        fansGroupLayout = findViewById(R.id.b3c);
        divider = findViewById(R.id.c5o);
    }

    public boolean isFollowed() {
        if (feed == null) return false;
        AuchorBean bean = feed.author;
        return bean == null ? false : bean.followed;
    }

    /**
     * Club data for a different author than the bound feed is ignored; with no feed bound it is
     * accepted.
     */
    public void bindClub(AuchorBean bean, ClubBean clubBean) {
        if (bean == null || clubBean == null) {
            return;
        }
        String authorUid = getAuthorUid();
        if (authorUid != null && !authorUid.equals(bean.getUid())) {
            return;
        }
        isMember = clubBean.isMember;
        isSign = clubBean.isSign;
        // Sets the icon for the membership before the reminder loop decides whether to start.
        setFansGroupIcon(isMember);
        startFollowClock();
    }

    /**
     * Marks the user as a member and restarts the reminder check; it still skips the animation if
     * already signed in.
     */
    public void onMemberJoined() {
        isMember = true;
        setFansGroupIcon(isMember);
        startFollowClock();
    }


    public void setNameText(String text) {
        if (nameView != null) {
            nameView.setText(text);
        }
    }

    /**
     * Switching to a feed of a different author closes an open fans group dialog for the old host;
     * a null old or new feed, or the same author, leaves it open.
     */
    public void setFeed(BaseFocusFeed feed) {
        BaseFocusFeed oldFeed = this.feed;
        if (oldFeed != null && feed != null && !TextUtils.equals(oldFeed.getAuthorId(), feed.getAuthorId())) {
            Context context = getContext();
            if (context instanceof FragmentActivity) {
                FansGroupDialogFragment.dismissDialog((FragmentActivity) context);
            }
        }
        this.feed = feed;
        bindAuthor(feed);
    }

    /**
     * Ends the previous set first so its alpha end values land, and hides the icons with INVISIBLE
     * so the row keeps its width. Each case fades fansGroupLayout out, then back in; both fades
     * start together, so delays count from set start: join fades out from 170 to 330 ms and back
     * from 1700 to 1900 ms, sign-in 460 to 630 and 3700 to 3900, five-minute 500 to 660 and 4100
     * to 4300. An unknown value only hides the two icons.
     */
    public void playAnim(int which) {
        if (animator != null) {
            animator.end();
        }
        followButton.setVisibility(INVISIBLE);
        fansGroupIcon.setVisibility(INVISIBLE);
        if (which == PLAY_JOIN_FANS) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator unfollow2Fans = ObjectAnimator.ofFloat(fansGroupLayout, "alpha", 1, 0);
            unfollow2Fans.setStartDelay(170);
            ObjectAnimator unfollow2Fans2 = ObjectAnimator.ofFloat(fansGroupLayout, "alpha", 0, 1);
            unfollow2Fans2.setStartDelay(1700);
            set.playTogether(configureAnimator(unfollow2Fans, 160, ValueAnimator.RESTART), configureAnimator(unfollow2Fans2, 200, ValueAnimator.RESTART));
            set.start();
            animator = set;
            lottieView.setVisibility(VISIBLE);
            lottieView.setAnimation("guide_join_fansgroup.json");
            lottieView.setRepeatCount(0);
            // Each guide asset plays once because repeat count is 0.
            lottieView.playAnimation();
        } else if (which == PLAY_SIGN_IN) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator unfollow2Fans = ObjectAnimator.ofFloat(fansGroupLayout, "alpha", 1, 0);
            unfollow2Fans.setStartDelay(460);
            ObjectAnimator unfollow2Fans2 = ObjectAnimator.ofFloat(fansGroupLayout, "alpha", 0, 1);
            unfollow2Fans2.setStartDelay(3700);
            set.playTogether(configureAnimator(unfollow2Fans, 170, ValueAnimator.RESTART), configureAnimator(unfollow2Fans2, 200, ValueAnimator.RESTART));
            set.start();
            animator = set;
            lottieView.setVisibility(VISIBLE);
            lottieView.setAnimation("guide_fansgroup_daka.json");
            lottieView.setRepeatCount(0);
            lottieView.playAnimation();
        } else if (which == PLAY_FIVE_MIN) {
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator unfollow2Fans = ObjectAnimator.ofFloat(fansGroupLayout, "alpha", 1, 0);
            unfollow2Fans.setStartDelay(500);
            ObjectAnimator unfollow2Fans2 = ObjectAnimator.ofFloat(fansGroupLayout, "alpha", 0, 1);
            unfollow2Fans2.setStartDelay(4100);
            set.playTogether(configureAnimator(unfollow2Fans, 160, ValueAnimator.RESTART), configureAnimator(unfollow2Fans2, 200, ValueAnimator.RESTART));
            set.start();
            animator = set;
            lottieView.setVisibility(VISIBLE);
            lottieView.setAnimation("guide_fansgroup_5min.json");
            lottieView.setRepeatCount(0);
            lottieView.playAnimation();
        }
    }

    /**
     * With fansGroup true the icon image is updated even under Xpack, where the icon itself stays
     * hidden.
     */
    public void updateIcons(boolean follow, boolean fansGroup, boolean member) {
        if (follow) {
            followButton.setVisibility(VISIBLE);
        } else {
            followButton.setVisibility(GONE);
        }
        if (fansGroup) {
            setFansGroupIcon(member);
            if (XpackConfig.Companion.isXpack()) {
                fansGroupIcon.setVisibility(GONE);
            } else {
                fansGroupIcon.setVisibility(VISIBLE);
            }
        } else {
            fansGroupIcon.setVisibility(GONE);
        }
    }

    /**
     * Updates only the local flag; the network request is made separately in onClick.
     */
    public void markFollowed() {
        if (feed != null && feed.author != null) {
            feed.author.followed = true;
        }
    }

    /**
     * Suppresses the five-minute lottery animation until resetViews clears the flag.
     */
    public void markFansGroupShown() {
        fansGroupShown = true;
    }

    /**
     * On reattach, any running set jumps to its end and Lottie to its last frame, so no
     * half-played guide is left showing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animator != null) {
            animator.end();
        }
        if (lottieView != null) {
            lottieView.setProgress(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jj:
            case R.id.dsp:
            case R.id.dsq:
                if (clickListener != null) {
                    clickListener.onAvatarClick();
                }
                break;
            // Follow click: a logged-in user gets the follow request, local flag and, outside
            // Xpack, the join animation with a reset at 3700 ms, just after the 1900 ms join fade
            // ends. A logged-out user is sent to login; the owner's onFollowClick is called in
            // both cases.
            case R.id.dso:
                clockStopped = false;
                if (UserUtilsLite.hasToken()) {
                    if (feed != null && feed.author != null) {
                        UserNetHelper.followUser(feed.author.uid, feed.relateid);
                    }
                    markFollowed();
                    followButton.setVisibility(GONE);
                    if (!XpackConfig.Companion.isXpack()) {
                        playJoinAnim();
                        handler.sendEmptyMessageDelayed(HostFocusView.MSG_JOIN_RESET, 3700);
                    }
                    OpenAppNotificationApi.getInstance().requestOpenNotification(getContext());
                } else {
                    if (context != null) {
                        // The view's context is cast to Activity here.
                        ActivityJumpUtils.jumpLoginActivity((Activity) context);
                    }
                }
                if (clickListener != null) {
                    clickListener.onFollowClick();
                }
                break;
            // Fans icon or Lottie click needs a login, a host uid and an Activity context, checked
            // in that order, before the dialog opens.
            case R.id.dsa:
            case R.id.ds_:
                if (context == null) {
                    return;
                }
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) context);
                    return;
                }
                if (feed == null ||
                        feed.author == null ||
                        TextUtils.isEmpty(feed.author.uid)) {
                    return;
                }
                if (!(context instanceof Activity)) {
                    return;
                }
                // In the user's own room with lottery enabled, canShow is called before the dialog
                // opens.
                if (UserUtilsLite.getUid().equals(feed.author.uid)) {
                    if (LiveChoujiangManager.isEnabled() && canshowLottery != null) {
                        canshowLottery.canShow();
                    }
                }
                FansGroupDialogFragment.showDialog((Activity) context, feed.author);
                break;
            case R.id.c5n:
                if (clickListener != null) {
                    // Passes the countdown's remaining seconds read at click time.
                    clickListener.onLotteryClick(lotteryTimeView.getRemainingSeconds());
                }
                break;
        }
    }

    /**
     * Stops both reminder loops and cancels, rather than ends, the animations, so the views keep
     * whatever state they reached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK);
        handler.removeMessages(MSG_SHOW_LOTTERY_CLOCK);
        if (fansGroupLayout != null) {
            fansGroupLayout.clearAnimation();
        }
        if (animator != null) {
            animator.cancel();
        }
        if (lottieView != null) {
            lottieView.cancelAnimation();
        }
    }

    /**
     * Supplied by the owner through setCanshowLottery; queried only from a fans click in the
     * user's own room.
     */
    public interface CanshowLottery {
        boolean canShow();
    }

    public interface OnHostFocusClickListener {
        void onLotteryClick(long remainTime);

        void onFollowClick();

        void onAvatarClick();
    }

    /**
     * Receives the countdown's ticks and finish, forwarded from timeListener.
     */
    public interface OnLotteryTimeListener {
        void onTick(long remainTime);

        void finish();
    }

    /**
     * Animation kinds for playAnim.
     */
    private static final int PLAY_JOIN_FANS = 1;
    private static final int PLAY_SIGN_IN = 2;
    private static final int PLAY_FIVE_MIN = 3;
    /**
     * Handler message codes; they do not overlap the animation kinds above.
     */
    private static final int MSG_SHOW_LOTTERY_CLOCK = 103;
    private static final int MSG_SHOW_FANSGROUP_CLOCK = 102;
    private static final int MSG_JOIN_RESET = 101;

    /**
     * Leaves membership and rebuilds the buttons, so a followed host shows the non-member icon.
     */
    public void clearMember() {
        isMember = false;
        resetViews();
    }

    /**
     * Stops the sign-in animations of a running loop; its ticks keep counting until the loop ends.
     */
    public void markSigned() {
        isSign = true;
        animCanceled = true;
    }

    public void refresh() {
        resetViews();
    }

    /**
     * Returns the bar to its resting state: flags and counters cleared, Lottie parked on its last
     * frame and hidden, all three handler messages removed. A followed host then shows the fans
     * icon (hidden under Xpack) with the follow slot INVISIBLE; otherwise the reverse.
     */
    public void resetViews() {
        fansGroupShown = false;
        animCanceled = false;
        followClockCount = 0;
        lotteryClockCount = 0;
        lottieView.setProgress(1);
        lottieView.setVisibility(INVISIBLE);
        if (animator != null) {
            animator.end();
        }
        handler.removeMessages(MSG_JOIN_RESET);
        handler.removeMessages(MSG_SHOW_FANSGROUP_CLOCK);
        handler.removeMessages(MSG_SHOW_LOTTERY_CLOCK);
        if (isFollowed()) {
            setFansGroupIcon(isMember);

            if (XpackConfig.Companion.isXpack()) {
                fansGroupIcon.setVisibility(GONE);
            } else {
                fansGroupIcon.setVisibility(VISIBLE);
            }
            followButton.setVisibility(INVISIBLE);
        } else {
            followButton.setVisibility(VISIBLE);
            fansGroupIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * Passing false does not show the icon again; other methods decide that.
     */
    public void hideFansIcon(boolean hide) {
        if (hide && fansGroupIcon != null) {
            fansGroupIcon.setVisibility(GONE);
        }
    }

    /** A party room's host bar: the fans group icon has no place there. */
    public void setProomStyle(boolean proomStyle) {
        hideFansIcon(proomStyle);
    }

    /**
     * Stored hook called from onClick before the fans group dialog opens in the user's own room.
     */
    public void setCanshowLottery(CanshowLottery canShowLottery) {
        this.canshowLottery = canShowLottery;
    }
}
