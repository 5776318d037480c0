/*
 * Plays a queued entrance banner for arriving users: each AuchorBean waits in a queue, then slides
 * in from the right edge, holds, can pulse a star and sweep a highlight, and slides out to the
 * left. Enqueue methods add beans under a static lock and post message 4001 to a main-looper
 * handler. That handler starts a banner only when idle, and each banner's end posts 4002 to pull
 * the next one. pendingQueue is always served before delayedQueue, which is capped at five and
 * throttled for ten seconds after five delayed banners. When setSurface has supplied a
 * MountsManager, mount-enabled beans also start a mount effect.
 */
package com.bralefen.gift.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NobleBean;
import com.bralefen.bean.VIPClubInfo;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bossclub.BossClubInfo;
import com.bralefen.gift.MountsManager;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ViewUtilsLite;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.vipclub.VIPClubManager;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TuhaoEnterView extends RelativeLayout implements WeakHandler.IHandler {
    /**
     * Static, so queue access from every instance of this view is serialized on this one object.
     */
    private static final Object LOCK = new Object();
    private TuhaoEnterClickListener clickListener;
    private MountsManager mountsManager;
    /**
     * Served ahead of delayedQueue; front inserts from any enqueue method land at its head.
     */
    private LinkedList<AuchorBean> pendingQueue = new LinkedList<AuchorBean>();
    /**
     * Holds only non-front beans from enqueueDelayed, at most five at a time.
     */
    private LinkedList<AuchorBean> delayedQueue = new LinkedList<AuchorBean>();
    /**
     * Set false in startAnim and back to true only in the animator set's end callback.
     */
    private boolean idle = true;
    /**
     * Once false, every enqueue method drops its bean; only setEnterVisible changes it.
     */
    private boolean showing = true;
    /**
     * Bound to the main looper, so handleMessage, and with it every animation start, runs on the
     * main thread.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * Cleared after five delayed banners and restored when message 4003 arrives ten seconds later;
     * only enqueueDelayed reads it.
     */
    private boolean allowDelayedQueue = true;
    /**
     * Counts banners started from delayedQueue since the last throttle or clear; it returns to
     * zero when it reaches five.
     */
    private int enterCount = 0;
    /**
     * Bean of the latest banner, read by the click listener, updateText and isShowing; it is not
     * cleared when the banner ends.
     */
    private AuchorBean currentBean;
    private Typeface typeface;
    /**
     * Latest banner's set, kept so clear and setEnterVisible(false) can cancel it.
     */
    private AnimatorSet animatorSet;
    private TextView levelView;
    private TextView nameView;
    private View starView;
    private View slideView;
    private int nameColor;
    private int bossLevelColor;
    private int bossNameColor;
    /**
     * Gates mount effects in startAnim; only the resetForSize methods write it, always to true.
     */
    private boolean canShowMount = true;
    /**
     * 250 dp in pixels; the highlight sweep stops at the view width minus this.
     */
    private int slideDistance;
    /**
     * X positions in pixels: the banner decelerates to enterX (20 dp), then drifts to holdX (10
     * dp) while it holds.
     */
    public int enterX;
    public int holdX;
    /**
     * Set by updateBackground when a bean's activity mount has no enter drawable; the banner is
     * then hidden as it starts, but its timeline still runs and still pulls the next bean.
     */
    private boolean hideAtStart = false;

    public TuhaoEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Each resetForSize variant passes its own value to applyOffset and re-enables mount effects.
     */
    public void resetForSize250Alt() {
        applyOffset(250);
        canShowMount = true;
    }

    public void resetForSize122Alt() {
        applyOffset(122);
        canShowMount = true;
    }

    public void resetForSize172() {
        applyOffset(172);
        canShowMount = true;
    }

    public void resetForSize122() {
        applyOffset(122);
        canShowMount = true;
    }

    public void resetForSize187Alt() {
        applyOffset(187);
        canShowMount = true;
    }

    public void resetForSize250() {
        applyOffset(250);
        canShowMount = true;
    }

    public void resetForSize210() {
        applyOffset(210);
        canShowMount = true;
    }

    public void resetForSize187() {
        applyOffset(187);
        canShowMount = true;
    }

    private void applyOffset(int offset) {
    }

    public void setClickListener(TuhaoEnterClickListener listener) {
        this.clickListener = listener;
    }

    public void setMountFlag(boolean flag) {
    }

    /**
     * With false, drops every queued bean, resets the delayed counter, cancels the running banner,
     * hides the view and stops mounts. With true only the flag changes, so beans dropped earlier
     * do not come back.
     */
    public void setEnterVisible(boolean shown) {
        showing = shown;
        LogManager.getInstance().d("TuhaoEnterView:  show: " + shown);
        if (!shown) {
            synchronized (LOCK) {
                pendingQueue.clear();
                delayedQueue.clear();
                enterCount = 0;
            }
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            setVisibility(View.GONE);
            if (mountsManager != null) {
                mountsManager.stop();
            }
        }
    }

    public void pauseMounts() {
        if (mountsManager != null) {
            mountsManager.pause();
        }
    }

    /**
     * Appends to the tail of pendingQueue; a null bean, or any bean while hidden, is ignored.
     */
    public void enqueue(AuchorBean bean) {
        enqueueWithPriority(bean, false);
    }

    /**
     * Behaves exactly as enqueueWithPriority: front puts the bean at the head of pendingQueue,
     * otherwise it goes to the tail.
     */
    public void enqueueFront(AuchorBean bean, boolean front) {
        if (bean == null || !showing) {
            return;
        }
        synchronized (LOCK) {
            if (front) {
                pendingQueue.addFirst(bean);
            } else {
                pendingQueue.add(bean);
            }
            // The handler ignores 4001 while a banner plays; the bean then waits until that
            // banner's end posts 4002.
            handler.sendEmptyMessage(4001);
        }
    }

    public void enqueueWithPriority(AuchorBean bean, boolean front) {
        if (bean == null || !showing) {
            return;
        }
        synchronized (LOCK) {
            if (front) {
                pendingQueue.addFirst(bean);
            } else {
                pendingQueue.add(bean);
            }
            handler.sendEmptyMessage(4001);
        }
    }

    /**
     * Front beans bypass the cap and throttle and go to pendingQueue. Non-front beans are kept
     * only while delayedQueue holds fewer than five and the throttle is off; otherwise they are
     * silently dropped. Example: a sixth non-front bean arriving while five wait is discarded.
     */
    public void enqueueDelayed(AuchorBean bean, boolean front) {
        LogManager.getInstance().d("TuhaoEnterView:  show: " + showing);
        if (bean == null || !showing) {
            return;
        }
        synchronized (LOCK) {
            if (front) {
                pendingQueue.addFirst(bean);
                handler.sendEmptyMessage(4001);
            } else if (delayedQueue.size() < 5 && allowDelayedQueue) {
                delayedQueue.add(bean);
                handler.sendEmptyMessage(4001);
            }
        }
    }

    /**
     * Unlike setEnterVisible(false), this leaves showing and the mount effect alone, so new beans
     * are still accepted.
     */
    public void clear() {
        synchronized (LOCK) {
            pendingQueue.clear();
            delayedQueue.clear();
            enterCount = 0;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        setVisibility(View.GONE);
    }

    /** Hides the entering user now, with what was queued. */
    public void hide() {
        clear();
    }

    public void destroy() {
        clear();
        // Dropping the listener means clicks after destroy report nothing.
        clickListener = null;
        if (mountsManager != null) {
            mountsManager.stop();
        }
        // After destroy the mount manager is gone; setSurface must be called again before
        // any mount can be shown.
        mountsManager = null;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 4001:
                if (idle) {
                    processQueue();
                }
                break;
            case 4002:
                processQueue();
                break;
            case 4003:
                allowDelayedQueue = true;
                break;
        }
    }

    /**
     * Peeks first and removes the bean only when startAnim accepts it, so a bean that arrives
     * during a running banner stays at the head. delayedQueue is consulted only when pendingQueue
     * is empty.
     */
    private synchronized void processQueue() {
        LivingLog.debug("xiaoming", "doEnterAnim");
        synchronized (LOCK) {
            if (pendingQueue.size() > 0) {
                if (startAnim(pendingQueue.peek())) {
                    pendingQueue.poll();
                }
            } else if (delayedQueue.size() > 0) {
                if (startAnim(delayedQueue.peek())) {
                    delayedQueue.poll();
                    // after five delayed entries, stop accepting delayed ones for ten seconds
                    enterCount++;
                    // Example: the fifth delayed banner starts, the count reaches 5, so it resets
                    // to 0, the throttle turns on and 4003 is posted for 10000 ms later. Beans
                    // already in delayedQueue still play during the pause.
                    if (enterCount >= 5) {
                        enterCount = 0;
                        allowDelayedQueue = false;
                        handler.sendEmptyMessageDelayed(4003, 10000);
                    }
                }
            }
        }
    }

    /**
     * Returns false while a banner runs so the caller keeps the bean; a null bean returns true so
     * it is discarded without animating. The mount effect starts before the banner, and only with
     * a manager, canShowMount and a mount-enabled bean.
     */
    private boolean startAnim(AuchorBean bean) {
        LivingLog.debug("xiaoming", "doAnim---1111");
        if (!idle) {
            return false;
        }
        if (bean == null) {
            return true;
        }
        LivingLog.debug("xiaoming", "doAnim---22222  mountsManager=" + mountsManager + " canShowMount=" + canShowMount);
        if (mountsManager != null && canShowMount) {
            if (bean.isEquipmentMountEnable()) {
                mountsManager.showMount(bean);
            } else {
                LogManagerLite.getInstance().i("xiaoming", "bean.isEquipmentMountEnable()=false");
            }
        }
        idle = false;
        // Must be set before updateText, which reads the level and name from currentBean rather
        // than from its argument.
        currentBean = bean;
        updateBackground(bean);
        updateText(bean);
        playAnimation(bean);
        return true;
    }

    /**
     * Uses the voice-room mount inside voice rooms and the regular mount elsewhere; returns null
     * when equipments, activity or the matching mount is absent.
     */
    private String getActivityMountId(AuchorBean bean) {
        String mountId = null;
        EquipmentsBean equipments = bean.equipments;
        if (equipments != null && equipments.activity != null) {
            if (ProomStateGetter.getInstance().isVoiceRoom()) {
                if (bean.equipments.activity.mounts_voice != null) {
                    mountId = bean.equipments.activity.mounts_voice.id;
                }
            } else if (bean.equipments.activity.mounts != null) {
                mountId = bean.equipments.activity.mounts.id;
            }
        }
        return mountId;
    }

    /**
     * Returns 0 unless vip_club exists with vip_status 0. A mystery-online noble reports 999;
     * otherwise it returns vip_level. Example: status 0, level 3, not mystery online gives 3.
     */
    private int getVipLevel(AuchorBean bean) {
        VIPClubInfo vipClubInfo = bean.vip_club;
        if (vipClubInfo == null || vipClubInfo.vip_status != 0) {
            return 0;
        }
        NobleBean nobleBean = bean.noble;
        return nobleBean != null && nobleBean.mystery_online ? 999 : vipClubInfo.vip_level;
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.ale, this);
        levelView = (TextView) findViewById(R.id.bri);
        nameView = (TextView) findViewById(R.id.aip);
        starView = findViewById(R.id.dli);
        slideView = findViewById(R.id.bs3);
        ImageView icon = (ImageView) findViewById(R.id.mg);
        // Dimensions are converted once here and reused by every banner.
        slideDistance = DisplayUtils.dpToPx(250.0f);
        enterX = DisplayUtils.dpToPx(20.0f);
        holdX = DisplayUtils.dpToPx(10.0f);
        Resources resources = context.getResources();
        nameColor = resources.getColor(R.color.a_2);
        bossLevelColor = resources.getColor(com.qihoo.qchat.R.color.color_white_ffffff);
        resources.getColor(com.qihoo.qchat.R.color.color_white_fff4f0);
        bossNameColor = resources.getColor(com.qihoo.qchat.R.color.color_yellow_ffedbf);
        // A click reports currentBean only when both a listener and a bean are present.
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (clickListener != null && currentBean != null) {
                    clickListener.onTuhaoClick(currentBean);
                }
            }
        });
        // The font is loaded from assets once per view; the default level style reuses it.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
        levelView.setTypeface(typeface);
        // Starts hidden; only a banner's start callback makes it visible.
        setVisibility(View.GONE);
    }

    private void requestNextAnim() {
        handler.sendEmptyMessage(4002);
    }

    /**
     * Picks the name background in priority order: activity mount drawable, VIP club tip, boss,
     * new noble, newbie, invite, then default. Any activity mount id clears bean.isBoss on the
     * bean itself, which also drops the boss styling in updateText. When that mount has no
     * drawable, hideAtStart is set and the later branches choose the background.
     */
    private void updateBackground(AuchorBean bean) {
        Drawable mountDrawable = null;
        hideAtStart = false;
        if (bean.isEquipmentMountEnable()) {
            String activityMountId = getActivityMountId(bean);
            if (!TextUtils.isEmpty(activityMountId)) {
                bean.isBoss = false;
                mountDrawable = LaShouBaseManager.getInstance().getMountEnterDrawable(activityMountId);
                if (mountDrawable == null) {
                    hideAtStart = true;
                }
            }
        }
        if (mountDrawable != null) {
            nameView.setBackgroundDrawable(mountDrawable);
        } else if (isVipClubBean(bean)) {
            nameView.setBackgroundDrawable(VIPClubManager.getInstance().getJoinTipDrawable(String.valueOf(bean.vip_club.join_tip)));
        } else if (bean.isBoss) {
            nameView.setBackgroundResource(com.qihoo.qchat.R.drawable.boss_approach_bg);
        } else if (bean.isNewNoble) {
            nameView.setBackgroundResource(R.drawable.awa);
        } else if (bean.newbiew) {
            nameView.setBackgroundResource(R.drawable.aw9);
        } else if (bean.isInvite) {
            nameView.setBackgroundResource(R.drawable.aw1);
        } else {
            nameView.setBackgroundResource(R.drawable.awf);
        }
    }

    /**
     * True only for vip_status 0 with a join tip VIPClubManager supports, and never for a
     * mystery-online user.
     */
    public boolean isVipClubBean(AuchorBean bean) {
        VIPClubInfo vipClubInfo = bean.vip_club;
        return vipClubInfo != null && vipClubInfo.vip_status == 0 && VIPClubManager.getInstance().isJoinTipSupported(bean.vip_club.join_tip) && !bean.isMysteryOnline();
    }

    /**
     * Times are milliseconds from the set's start, and each item scales the star between two
     * values. This noble sequence pulses from 400 to 855 ms, shrinks to 0.4 by 1450 ms and pulses
     * again until 1755 ms.
     */
    private List<StarAnimItem> createNobleStarItems() {
        List<StarAnimItem> items = new ArrayList<>();
        items.add(new StarAnimItem(400, 570, 0.4f, 1.24f));
        items.add(new StarAnimItem(570, 690, 1.24f, 0.9f));
        items.add(new StarAnimItem(690, 855, 0.9f, 1.0f));
        items.add(new StarAnimItem(855, 1450, 1.0f, 0.4f));
        items.add(new StarAnimItem(1450, 1570, 0.4f, 1.24f));
        items.add(new StarAnimItem(1570, 1690, 1.24f, 0.9f));
        items.add(new StarAnimItem(1690, 1755, 0.9f, 1.0f));
        return items;
    }

    /**
     * The same shape as the noble sequence on a longer clock: the first pulse ends at 1210 ms, the
     * shrink lasts until 2400 ms and the last pulse ends at 3210 ms.
     */
    private List<StarAnimItem> createStarItems() {
        List<StarAnimItem> items = new ArrayList<>();
        items.add(new StarAnimItem(400, 640, 0.4f, 1.24f));
        items.add(new StarAnimItem(640, 880, 1.24f, 0.9f));
        items.add(new StarAnimItem(880, 1210, 0.9f, 1.0f));
        items.add(new StarAnimItem(1210, 2400, 1.0f, 0.4f));
        items.add(new StarAnimItem(2400, 2640, 0.4f, 1.24f));
        items.add(new StarAnimItem(2640, 2880, 1.24f, 0.9f));
        items.add(new StarAnimItem(2880, 3210, 0.9f, 1.0f));
        return items;
    }

    /**
     * The level view is shown by default and hidden only for an activity mount.
     */
    private void updateText(AuchorBean bean) {

        String suffix = StringUtils.getString(R.string.ctz);
        String levelNumStr = "";
        levelView.setVisibility(View.VISIBLE);
        LivingLog.debug("TuhaoEnterView", "levelNumView is visible");
        if (bean.isEquipmentMountEnable()) {
            String mountId = getActivityMountId(bean);
            if (!TextUtils.isEmpty(mountId)) {
                bean.isBoss = false;
                // An activity mount's description replaces the default suffix with a leading space
                // added; an empty description falls back to the default string.
                suffix = LaShouBaseManager.getInstance().getMountDesc(mountId);
                if (TextUtils.isEmpty(suffix)) {
                    suffix = StringUtils.getString(R.string.ctz);
                } else {
                    suffix = " " + suffix;
                }
                levelView.setVisibility(View.GONE);
                LivingLog.debug("TuhaoEnterView", "levelNumView is gone");
            }
        }
        // Newbie and new-noble beans start with no level number; the overrides below can still set
        // one.
        if (!bean.newbiew && !bean.isNewNoble) {
            levelNumStr = String.valueOf(currentBean.level);
        }
        // Overrides in order: mystery online shows 999, a VIP club bean shows a fixed prefix plus
        // getVipLevel, and a boss shows its club level when bossClubInfo exists. Example: a boss
        // with club level 7 shows "7".
        if (bean.noble != null && bean.noble.mystery_online) {
            levelNumStr = "999";
        } else if (isVipClubBean(bean)) {
            levelNumStr = "\u58d5." + getVipLevel(bean);
        } else if (bean.isBoss) {
            BossClubInfo bossClubInfo = bean.bossClubInfo;
            if (bossClubInfo != null) {
                levelNumStr = String.valueOf(bossClubInfo.level);
            }
        }
        levelView.setText(levelNumStr);
        if (isVipClubBean(bean)) {
            // WRAP_CONTENT, so the VIP label can be wider than the fixed 33 dp used by the other
            // styles.
            levelView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ViewUtilsLite.setLeftMargin(levelView, DisplayUtils.dpToPx(21.0f));
            ViewUtilsLite.setRightMargin(levelView, DisplayUtils.dpToPx(8.0f));
            levelView.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
            levelView.setTextSize(14.0f);
            levelView.setTypeface(null);
            levelView.setText(levelNumStr);
        } else if (bean.isBoss) {
            // Color, 16 sp size and bold span the whole level text, and the spanned text replaces
            // the plain text set above.
            SpannableStringBuilder levelSpan = new SpannableStringBuilder(levelNumStr);
            levelSpan.setSpan(new ForegroundColorSpan(bossLevelColor), 0, levelNumStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            levelSpan.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(getContext(), 16.0f)), 0, levelNumStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            levelSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, levelNumStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            levelView.getLayoutParams().width = DisplayUtils.dpToPx(33.0f);
            ViewUtilsLite.setLeftMargin(levelView, DisplayUtils.dpToPx(15.0f));
            ViewUtilsLite.setRightMargin(levelView, DisplayUtils.dpToPx(0.0f));
            levelView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_yellow_9f6e04));
            levelView.setTextSize(16.0f);
            levelView.setTypeface(GlobalFunctionsLite.getTypeface());
            levelView.setText(levelSpan);
        } else {
            // Default style: fixed 33 dp width with the typeface loaded in initView.
            levelView.getLayoutParams().width = DisplayUtils.dpToPx(33.0f);
            ViewUtilsLite.setLeftMargin(levelView, DisplayUtils.dpToPx(4.0f));
            ViewUtilsLite.setRightMargin(levelView, DisplayUtils.dpToPx(0.0f));
            levelView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_yellow_9f6e04));
            levelView.setTextSize(16.0f);
            levelView.setTypeface(typeface);
            levelView.setText(levelNumStr);
        }
        LivingLog.debug("TuhaoEnterView", "levelNumStr " + levelNumStr);
        String reportName = currentBean.getVerifiedName();
        // Names longer than eight characters keep their first eight plus "...". Example: a
        // ten-character name becomes eight characters followed by "...". getVerifiedName must not
        // return null here.
        if (reportName.length() > 8) {
            reportName = reportName.substring(0, 8) + "...";
        }
        if (bean.isBoss) {
            // Boss beans show a formatted string containing the name, colored and sized as a
            // whole, with no suffix.
            String bossName = StringUtils.getString(R.string.ckp, reportName);
            SpannableStringBuilder nameSpan = new SpannableStringBuilder(bossName);
            nameSpan.setSpan(new ForegroundColorSpan(bossNameColor), 0, bossName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            nameSpan.setSpan(new AbsoluteSizeSpan(DisplayUtils.spToPx(getContext(), 15.0f)), 0, bossName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            nameView.setText(nameSpan);

        } else {
            String displayText = reportName + suffix;
            SpannableStringBuilder nameSpan = new SpannableStringBuilder(displayText);
            // Only the name part is colored and bold; the suffix keeps the view's default style.
            nameSpan.setSpan(new ForegroundColorSpan(nameColor), 0, reportName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            nameSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, reportName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            nameView.setText(nameSpan);
        }
        // Invite beans that are not VIP club beans end with empty level text, whatever was set
        // above, though the view itself stays visible.
        if (bean.isInvite && !isVipClubBean(bean)) {
            levelView.setText("");
        }
    }

    /**
     * Builds one set whose parts all start together, so each part's start delay places it on the
     * timeline. Example for a regular bean: it enters from 0 to 200 ms, drifts from 200 to 3200 ms
     * and exits from 3850 to 4000 ms. A newbie drifts for 2000 ms and exits from 2850 to 3000 ms.
     */
    private void playAnimation(AuchorBean bean) {
        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // Read once per banner; the exit target and the sweep end both depend on it.
        int selfWidth = this.getWidth();
        // animate enter
        ValueAnimator move1 = ValueAnimator.ofInt(screenWidth, enterX);
        move1.setInterpolator(new DecelerateInterpolator());
        move1.setDuration(200);
        move1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                TuhaoEnterView.this.setX(value);
            }
        });
        // animate waiting
        ValueAnimator move2 = ValueAnimator.ofInt(enterX, holdX);
        if (bean.newbiew){
            move2.setDuration(2000);
        } else {
            move2.setDuration(3000);
        }
        move2.setStartDelay(200);
        move2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                TuhaoEnterView.this.setX(value);
            }
        });
        // animate star
        List<StarAnimItem> items;
        if (bean.isNewNoble) {
            items = createNobleStarItems();
        } else {
            items = createStarItems();

        }
        List<Animator> starAnimator = new ArrayList<>();
        for (StarAnimItem item : items) {
            ValueAnimator animator = ValueAnimator.ofFloat(item.startScale, item.endScale);
            animator.setStartDelay(item.startTime);
            animator.setDuration(item.endTime - item.startTime);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    TuhaoEnterView.this.starView.setScaleX(value);
                    TuhaoEnterView.this.starView.setScaleY(value);
                }
            });
            starAnimator.add(animator);
        }
        AnimatorSet starAnimatorSet = new AnimatorSet();
        starAnimatorSet.playTogether(starAnimator.toArray(new ValueAnimator[0]));
        // animate slide enter
        float[] slideStart = new float[]{-50, 0.8f};
        float[] slideMid = new float[]{selfWidth - slideDistance, 0.1f};
        ValueAnimator slideEnterAnim = ValueAnimator.ofObject(new FloatArrayEvaluator(), slideStart, slideMid);
        // The first sweep runs from 240 to 1000 ms.
        slideEnterAnim.setStartDelay(240);
        slideEnterAnim.setDuration(760);
        slideEnterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] value = (float[]) animation.getAnimatedValue();
                TuhaoEnterView.this.slideView.setX(value[0]);
                TuhaoEnterView.this.slideView.setAlpha(value[1]);
            }
        });
        slideEnterAnim.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resetting X before showing keeps the highlight from appearing for a frame at its
                // last position.
                TuhaoEnterView.this.slideView.setX(-50);
                TuhaoEnterView.this.slideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TuhaoEnterView.this.slideView.setVisibility(View.GONE);
            }
        });
        // animate slide
        ValueAnimator slideEnterAnimL = ValueAnimator.ofObject(new FloatArrayEvaluator(), slideStart, slideMid);
        // The second sweep runs from 2200 to 2960 ms, with the same start and end state as the
        // first.
        slideEnterAnimL.setStartDelay(2200);
        slideEnterAnimL.setDuration(760);
        slideEnterAnimL.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float[] value = (float[]) animation.getAnimatedValue();
                TuhaoEnterView.this.slideView.setX(value[0]);
                TuhaoEnterView.this.slideView.setAlpha(value[1]);
            }
        });
        slideEnterAnimL.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                TuhaoEnterView.this.slideView.setX(-50);
                TuhaoEnterView.this.slideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TuhaoEnterView.this.slideView.setVisibility(View.GONE);
            }
        });
        // animate exit
        ValueAnimator move3 = ValueAnimator.ofInt(holdX, 0 - selfWidth);
        move3.setInterpolator(new AccelerateInterpolator());
        // New noble is checked before newbie: its exit runs from 3350 to 3500 ms, after its drift
        // ends at 3200 ms.
        if (bean.isNewNoble) {
            move3.setStartDelay(3050 + 300);
            move3.setDuration(150);
        } else {
            if (bean.newbiew) {
                move3.setStartDelay(2550 + 300);
                move3.setDuration(150);
            } else {
                move3.setStartDelay(3550 + 300);
                move3.setDuration(150);
            }
        }
        move3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                TuhaoEnterView.this.setX(value);
            }
        });
        // play animation
        animatorSet = new AnimatorSet();
        // New nobles get the star but no sweep, newbies get only the moves, and all other beans
        // get everything.
        if (bean.isNewNoble) {
            animatorSet.playTogether(move1, move2, starAnimatorSet, move3);
        } else {
            if (bean.newbiew) {
                animatorSet.playTogether(move1, move2, move3);
            } else {
                animatorSet.playTogether(move1, move2, starAnimatorSet, slideEnterAnim, slideEnterAnimL, move3);
            }
        }
        animatorSet.addListener(new SimpleListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Placing the view at the right edge before showing it prevents a flash at its
                // previous X.
                TuhaoEnterView.this.setX(screenWidth);
                TuhaoEnterView.this.setVisibility(View.VISIBLE);
                if (hideAtStart) {
                    TuhaoEnterView.this.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet.cancel() also delivers onAnimationEnd. Cancelling from
                // setEnterVisible(false) or clear therefore still resets idle and posts 4002,
                // which finds the queues already empty.
                idle = true;
                // This end callback is the only thing that moves the queue on, so every banner,
                // cancelled or not, ends by hiding the view and posting 4002.
                TuhaoEnterView.this.setVisibility(View.GONE);
                requestNextAnim();
            }
        });
        animatorSet.start();
    }

    /**
     * Receives the bean of the latest banner when the view is clicked.
     */
    public interface TuhaoEnterClickListener {
        void onTuhaoClick(AuchorBean bean);
    }

    /**
     * endTime minus startTime becomes the duration, so endTime must not be before startTime.
     */
    public static class StarAnimItem {
        public long startTime;
        public long endTime;
        public float startScale;
        public float endScale;

        public StarAnimItem(long start, long end, float startS, float endS) {
            this.startTime = start;
            this.endTime = end;
            this.startScale = startS;
            this.endScale = endS;
        }
    }

    public void setSurface(TargetScreenSurface surface) {
        // Until this runs, mountsManager is null and startAnim shows no mount effects.
        mountsManager = new MountsManager(surface);
    }

    /** Whether this user's entrance banner is playing now. */
    public boolean isShowing(AuchorBean bean) {
        // Compares by uid with TextUtils.equals, so two null uids also match. It is false whenever
        // idle, even though currentBean still holds the last bean.
        return !idle && currentBean != null && bean != null && TextUtils.equals(currentBean.getUid(), bean.getUid());
    }
}
