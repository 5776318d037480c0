/*
 * Runs a left-side gift banner that shows one sender's gift at a time, counts its combo hits,
 * plays effect videos and particle animations, then slides out and takes the next queued gift. For
 * a normal gift, setGiftWithCombo stores the repeat count in currentGift, and startAnimIfNeeded
 * fills the views and slides the banner in. The enter listener then polls that count and showGift
 * animates it; each combo end polls again, and once nothing is left an exit message fires after
 * hitDelayMs. When the exit animation ends, currentGift is cleared, readyForNext is set and
 * message 300 pulls the head of waitingGifts. Custom-repeat gifts take another route: message 500
 * loads a repeat effect, onLoadSuccess plays its video, and the video callbacks or onLoadFailed
 * slide the banner in. All of this state is shared through a main-looper WeakHandler.
 */
package com.bralefen.gift.view;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.GiftRepeatManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.repeat.RepeatComboBean;
import com.bralefen.detail.gift.model.repeat.Webm;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomGiftListener;
import com.bralefen.embroidered.views.VideoGiftPlayView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.repeatgift.RepeatGiftEffect;
import com.bralefen.giftnew.repeatgift.RepeatGiftEffectManager;
import com.bralefen.lashou.nobilityconfiguration.NobilityConfigurationBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 左侧礼物动画View
 */
public class LeftGiftAnimView extends ConstraintLayout implements WeakHandler.IHandler, View.OnClickListener, GiftRepeatManager.OnLoadPngListener {
    /**
     * 闲置的时间(毫秒
     */
    private static int hitDelayMs = 5000;
    private final String tag = LeftGiftAnimView.class.getSimpleName();
    /**
     * Maps noble broadcast icon resource names and repeat-type strings to effect icon names;
     * getNobleIcon and getRepeatExplodeRes read it, and their results select the big-bar effect
     * for local gifts.
     */
    private static final HashMap<String, String> iconNameMap;
    /**
     * Gifts waiting for the banner. Message 300 removes them from the head. setGiftQueue can
     * replace this with a list the caller still holds.
     */
    public List<SimpleGiftInfo> waitingGifts;
    /**
     * Gift currently shown. It is null between the end of an exit and the next enter, so most
     * callbacks check it before use.
     */
    public SimpleGiftInfo currentGift;
    private GoldBorderRoundedView borderView;
    private TextView nameView;
    private TextView descView;
    private SimpleDraweeView giftIconView;
    private GiftMultiplyView multiplyView;
    private ImageView animImage;
    private SimpleDraweeView effectImage;
    private ImageView overlayImage;
    /**
     * Frame animation taken from animImage's drawable in initView. It is one-shot and is restarted
     * at each combo start when no particle file applies.
     */
    private AnimationDrawable frameAnim;
    private View backgroundView;
    /**
     * The background's level picks a variant: updateView sets 0 for plain gifts, pkNo (1 or 2) for
     * PK and 3 for proom.
     */
    private Drawable levelDrawable;
    /**
     * Main-looper handler. It carries 100 (exit after idle), 300 (take next queued gift), 500
     * (load repeat effect) and 200 (show the number in arg1).
     */
    private WeakHandler handler;
    /**
     * While false, showGift does nothing and message 300 empties the waiting queue instead of
     * starting a gift.
     */
    private AtomicBoolean acceptGifts;
    /**
     * True when no banner cycle is running. startAnimIfNeeded claims it by setting it false, and
     * the exit listener and clear set it back.
     */
    private volatile boolean readyForNext;
    /**
     * False only from the moment message 100 starts an exit until the exit animation ends or clear
     * runs. isSameGift reports a match only while this is true.
     */
    private boolean exiting = true;
    private GiftBroadcastListener broadcastListener;
    private ProomGiftListener proomListener;
    //进场动画时，VideoView的控制
    private VideoGiftPlayView.IVideoGiftStateListener stateListener;
    //退场时需要的key
    private String broadcastKey;
    //礼物动画面片
    private SimpleDraweeView flyIcon;
    //动画中心原点的偏移
    private int centerOffset;
    private OnAnimItemClickListener itemClickListener;
    private OnShowBigAnimListener bigAnimListener;
    /**
     * When false, message 100 stops the background video but leaves the banner in place until
     * runExitAnim is called.
     */
    private boolean autoExit = true;
    /**
     * Passed to GiftRepeatManager.loadRepeatEffect to choose the repeat effect for the current
     * scene.
     */
    private int sceneType;
    /**
     * Optional key-to-gift index kept alongside waitingGifts; message 300 removes the entry of
     * each gift it dequeues.
     */
    private Map<String, SimpleGiftInfo> giftInfoMap;
    /**
     * Set through setGiftText. updateHeader uses it only for local gifts and only when
     * giftSpannableText is non-null.
     */
    private String giftText;
    private SpannableString giftSpannableText;
    static {
        iconNameMap = new HashMap<String, String>();
        iconNameMap.put("broadcast_bg_2", "noble1");
        iconNameMap.put("broadcast_bg_3", "noble2");
        iconNameMap.put("1", "combo1");
        iconNameMap.put("2", "combo2");
        iconNameMap.put("3", "combo3");
    }

    /**
     * 动画部分的View
     */
    private VideoGiftPlayView transVideoView;
    /**
     * Plays the background or repeat-effect video. Its width is set to 300dp in onLoadSuccess and
     * to 170dp for local gifts.
     */
    private VideoGiftPlayView bgVideoView;
    /**
     * Combo effect chosen for the current hit count by selectEffect. It is reset to null whenever
     * a new gift starts so stale tiers don't carry over.
     */
    public RepeatGiftEffect.EffectAnim effectAnim;
    /**
     * Big-bar effect looked up for local gifts in setGiftWithCombo. It supplies the background
     * video and the particle file used while isSpecialShow is true.
     */
    public RepeatGiftEffect.EffectAnim extraEffectAnim;

    /**
     * Attached only to the visible 300ms shrink step in showGift, so it fires once per combo hit
     * and drives the next poll or the idle exit.
     */
    ViewPropertyAnimatorListener comboAnimListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            // For a non-custom gift, the next hint is consumed at once if present; otherwise
            // sendHitMsg schedules the exit after hitDelayMs.
            if (currentGift != null) {
                if (!currentGift.isCustomRepeat) {
                    sendHitMsg();
                } else {
                    LogManager.getInstance().i(tag, "combo explode animation end"
                            + "simpleGiftInfo.isAllInGift: " + currentGift.isAllInGift + "" + "simpleGiftInfo.showSuccess" + currentGift.showSuccess);
                    // allin礼物,且一已经上屏了，combo连击展示结束后
                    if (currentGift.isAllInGift && currentGift.showSuccess) {
                        // An all-in gift whose video start has not yet been reported only hides
                        // its multiplier a second after the burst. No exit is scheduled here,
                        // because the video callbacks post message 100.
                        multiplyView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                multiplyView.clearAnimation();
                                multiplyView.setVisibility(INVISIBLE);
                            }
                        }, 1000);
                    } else {
                        // Other custom-repeat gifts restart the idle timer so the banner leaves
                        // hitDelayMs after the last burst.
                        handler.removeMessages(100);
                        handler.sendEmptyMessageDelayed(100, hitDelayMs);
                    }
                }
            }
        }

        @Override
        public void onAnimationStart(View view) {
            // Particle priority: the local gift's big-bar particle first, then the combo tier's
            // particle, and only if neither exists the built-in frame animation.
            if (isSpecialShow() && getParticleFilename() != null) {
                FrescoImageLoader.getInstance().displayAnimatedFile(effectImage, FileUtilsLite.getGiftAnimsDir()
                                + getParticleFilename(),
                        1, null);
                return;
            }
            if (effectImage != null && effectAnim != null && effectAnim.particleAnim != null && effectAnim.particleAnim.webp != null && effectAnim.particleAnim.webp.filename != null) {
                FrescoImageLoader.getInstance().displayAnimatedFile(effectImage, FileUtilsLite.getGiftAnimsDir()
                                + effectAnim.particleAnim.webp.filename,
                        1, null);
                return;
            }
            if (frameAnim != null) {
                // Stopping and selecting frame 0 before start makes every combo hit replay the
                // one-shot sequence from its beginning.
                frameAnim.stop();
                frameAnim.selectDrawable(0);
                frameAnim.start();
            }
        }
    };

    /**
     * Used by animateShow, the slide-in for non-custom gifts started in startShowAnim. When the
     * slide ends, the first hint count is polled.
     */
    private final ViewPropertyAnimatorListener enterListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            if (currentGift != null) {
                // A custom all-in gift does not poll here; its progress comes from the video state
                // listener instead.
                if (currentGift.isCustomRepeat) {
                    // 个性化普通礼物
                    if (!currentGift.isAllInGift) {
                        sendHitMsg();
                    }
                } else {
                    // 其它2级礼物
                    sendHitMsg();
                }
            }
        }

        @Override
        public void onAnimationStart(View view) {

        }
    };

    /**
     * Used by animateEnter, which the video callbacks and onLoadFailed start. It polls hints only
     * for all-in gifts or once the gift was marked as not shown successfully.
     */
    private final ViewPropertyAnimatorListener enterEndListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            if (currentGift != null) {
                if (currentGift.isAllInGift || !currentGift.showSuccess) {
                    sendHitMsg();
                }
            }
        }

        @Override
        public void onAnimationStart(View view) {

        }
    };

    /**
     * Completes a banner cycle. The fields are reset before message 300 is sent, so its handler
     * finds readyForNext true and starts the next gift with a full enter.
     */
    private final ViewPropertyAnimatorListener exitListener = new ViewPropertyAnimatorListener() {
        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            LogManager.getInstance().i(tag, "onAnimationEnd exitAnim, simpleGiftInfo =" + currentGift);
            setVisibility(INVISIBLE);
            currentGift = null;
            // 退场动画结束了
            readyForNext = true;
            exiting = true;
            handler.sendEmptyMessage(300);
            hideGiftImage();
        }

        @Override
        public void onAnimationStart(View view) {

        }
    };

    /**
     * Both constructors create the queue, the main-looper handler and the accept flag, then
     * inflate and bind the child views.
     */
    public LeftGiftAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.waitingGifts = new ArrayList();
        this.handler = new WeakHandler(this, Looper.getMainLooper());
        this.acceptGifts = new AtomicBoolean(true);
        initView(context);
    }

    public LeftGiftAnimView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.waitingGifts = new ArrayList();
        this.handler = new WeakHandler(this, Looper.getMainLooper());
        this.acceptGifts = new AtomicBoolean(true);
        initView(context);
    }


    /**
     * Builds the slide-out (−300dp over 500ms, with exitListener) but does not start it; callers
     * call start(). When a target rect exists, it first launches a separate fly-icon animation
     * toward it.
     */
    private ViewPropertyAnimatorCompat buildExitAnim() {
        Rect rect = null;
        if (broadcastListener != null && broadcastKey != null) {
            rect = broadcastListener.getTargetRect(broadcastKey);
        }
        // The fly-icon animation runs only when a listener and key supplied a non-empty rect and
        // the banner is visible. A non-null rect also means broadcastListener is set, which
        // prepareFlyIcon needs.
        if (rect != null && !rect.isEmpty() && getVisibility() == View.VISIBLE) {
            prepareFlyIcon();
            int px = (int) flyIcon.getX();
            int py = (int) flyIcon.getY();
            // The icon's top-left moves to the rect centre minus centerOffset, so its middle lands
            // on the target: a centre of (400, 600) with centerOffset 20 gives x=380, y=580.
            int tx = rect.centerX();
            int ty = rect.centerY();

            Keyframe kx1 = Keyframe.ofFloat(0, px);
            Keyframe kx2 = Keyframe.ofFloat(1, tx - centerOffset);
            Keyframe ky1 = Keyframe.ofFloat(0, py);
            Keyframe ky2 = Keyframe.ofFloat(1, ty - centerOffset);
            // Scale keyframes grow the icon to twice its size halfway through the 1000ms flight
            // and shrink it back by the end.
            Keyframe ks1 = Keyframe.ofFloat(0, 1);
            Keyframe ks2 = Keyframe.ofFloat(0.5f, 2);
            Keyframe ks3 = Keyframe.ofFloat(1, 1.0f);
            PropertyValuesHolder xValues = PropertyValuesHolder.ofKeyframe("x", kx1, kx2);
            PropertyValuesHolder yValues = PropertyValuesHolder.ofKeyframe("y", ky1, ky2);
            PropertyValuesHolder scaleXValues = PropertyValuesHolder.ofKeyframe("scaleX", ks1, ks2, ks3);
            PropertyValuesHolder scaleYValues = PropertyValuesHolder.ofKeyframe("scaleY", ks1, ks2, ks3);
            ObjectAnimator flyAnimator = ObjectAnimator.ofPropertyValuesHolder(flyIcon, xValues, yValues, scaleXValues, scaleYValues);
            flyAnimator.setDuration(1000);
            flyAnimator.start();
            PropertyValuesHolder alphaValues = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
            ObjectAnimator fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(flyIcon, alphaValues);
            fadeAnimator.setDuration(500);
            // The fade starts 1000 + 100 = 1100ms after launch and lasts 500ms, so the icon is
            // fully transparent about 1600ms after the exit begins.
            fadeAnimator.setStartDelay(flyAnimator.getDuration() + 100);
            fadeAnimator.start();
        }

        LogManager.getInstance().i(tag, "buildExit exit_msg, simpleGiftInfo = " + currentGift);

        ViewPropertyAnimatorCompat exit = ViewCompat.animate(this);
        exit.translationX(-DisplayUtils.dip2px(300F));
        exit.setDuration(500L);
        exit.setListener(exitListener);
        return exit;
    }


    // 特殊礼物显示光效
    private boolean isSpecialShow() {
        return currentGift != null && currentGift.localFlag;
    }

    /**
     * Shows one combo count. It does nothing while gifts are refused, and it dereferences
     * currentGift unguarded, so a gift must be current.
     */
    private void showGift(int number) {
        if (acceptGifts.get()) {
            setVisibility(VISIBLE);
            // The combo tier must be chosen before the particle listener and needShowEffect read
            // effectAnim.
            selectEffect(number);
            if (multiplyView != null) {
                // 特殊礼物的第一个不显示连击数
                if ((number == 1 && isSpecialShow())) {
                    multiplyView.setVisibility(INVISIBLE);
                } else {
                    multiplyView.setVisibility(VISIBLE);
                }
                multiplyView.showNumber(number);
                // A zero-duration jump to 3x with no listener, then a 300ms shrink to 1x carrying
                // comboAnimListener. The pivot set in initView makes it shrink toward the left
                // edge.
                ViewPropertyAnimatorCompat combo1 = ViewCompat.animate(multiplyView);
                combo1.scaleX(3.0f);
                combo1.scaleY(3.0f);
                combo1.setListener(null);
                combo1.setDuration(0);
                combo1.start();
                ViewPropertyAnimatorCompat combo2 = ViewCompat.animate(multiplyView);
                combo2.scaleX(1.0f);
                combo2.scaleY(1.0f);
                combo2.setListener(comboAnimListener);
                combo2.setDuration(300L);
                combo2.start();
            }
            // Non-custom gifts may switch to a new repeat effect model as the count crosses tiers;
            // custom gifts fixed theirs in the SimpleGiftInfo constructor.
            if (!currentGift.isCustomRepeat) {
                loadRepeatGift(number);
            }
            // 特效显示
            if (needShowEffect(number, currentGift)) {
                playEffectVideos();
            }
        }
    }

    /**
     * Falls back to "noble1" whenever the author, noble id or noble config is missing, or the
     * config's resource name is not in the map. For example, "broadcast_bg_3" gives "noble2" and
     * any unlisted name gives "noble1".
     */
    private String getNobleIcon(ChatGift gift) {
        String icon = null;
        if (gift.getAuchorBean() == null || gift.getAuchorBean().getNobleId() == null) {
            icon = null;
        } else {
            NobilityConfigurationBean hostNobilityBean =
                    NobilityManager.getInstance().getNobilityBean(gift.getAuchorBean().getNobleId());
            if (hostNobilityBean != null) {
                String nameRes = hostNobilityBean.getNobleGiftBroadcastIconRes();
                icon = iconNameMap.get(nameRes);
            }
        }
        return icon == null ? "noble1" : icon;
    }

    /**
     * Uses the gift's effect_repeat_type as a map key: type 2 gives "combo2", and an unlisted type
     * such as 7 falls back to "combo1".
     */
    private String getRepeatExplodeRes(ChatGift gift) {
        String icon = "combo1";
        if (gift != null && gift.mGiftBean != null && gift.mGiftBean.relativeInfo != null) {
            LivingLog.logInfo(tag, "getRepeatExplodeRes,type:" + gift.mGiftBean.relativeInfo.effect_repeat_type);
            icon = iconNameMap.get(String.valueOf(gift.mGiftBean.relativeInfo.effect_repeat_type));
        }
        return icon == null ? "combo1" : icon;
    }

    /**
     * Creates the listener once and caches it. The callbacks read currentGift when they fire, not
     * the arguments passed on the first call.
     */
    private VideoGiftPlayView.IVideoGiftStateListener getStateListener(boolean isAllInGift, int currentNumber) {
        if (stateListener == null) {
            stateListener = new VideoGiftPlayView.IVideoGiftStateListener() {
                @Override
                public void onFirstFrame() {
                    // The first video frame slides the banner in without starting the effect
                    // videos (isAllin is false).
                    animateEnter(false);
                }

                @Override
                public void onComplete() {
                    if (currentGift != null && currentGift.isCustomRepeat) {
                        // For custom gifts, both the end and the failure of the repeat video post
                        // the exit immediately, with no idle delay.
                        handler.sendEmptyMessage(100);
                    }
                }

                @Override
                public void onError() {
                    if (currentGift != null && currentGift.isCustomRepeat) {
                        handler.sendEmptyMessage(100);
                    }
                }

                @Override
                public void onStart(String path) {
                    if (currentGift != null && currentGift.isCustomRepeat) {
                        // The start callback is moved to the UI thread. Marking showSuccess false
                        // makes animateEnter(true) play the effect videos and makes
                        // enterEndListener poll hints.
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object param) {
                                if (currentGift != null) {
                                    currentGift.showSuccess = false; // 已回调过相关显示，则置为false
                                }
                                animateEnter(true);
                            }
                        });
                    }
                }
            };
        }
        return stateListener;
    }

    /**
     * Stops a running AnimationDrawable before detaching it, then hides the overlay. It only acts
     * when the overlay is visible.
     */
    private void hideGiftImage() {
        if (overlayImage != null && overlayImage.getVisibility() == View.VISIBLE) {
            Drawable drawable = overlayImage.getDrawable();
            if (drawable != null && drawable instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) drawable;
                anim.stop();
            }
            overlayImage.setImageDrawable(null);
            overlayImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the child views and starts hidden (GONE). The cast at frameAnim requires animImage's
     * drawable in the layout to be an AnimationDrawable.
     */
    private void initView(Context context) {
        readyForNext = true;
        ViewGroup.inflate(context, R.layout.a2h, this);
        setClipChildren(false);
        findViewById(R.id.bqx);
        bgVideoView = (VideoGiftPlayView) findViewById(R.id.br4);
        transVideoView = (VideoGiftPlayView) findViewById(R.id.br5);
        borderView = (GoldBorderRoundedView) findViewById(R.id.bqs);
        borderView.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.bqu);
        descView = (TextView) findViewById(R.id.bqq);
        giftIconView = (SimpleDraweeView) findViewById(R.id.bqr);
        multiplyView = (GiftMultiplyView) findViewById(R.id.bqt);
        // A left pivot with a 12dp vertical pivot makes the combo scale grow and shrink around the
        // number's left side.
        multiplyView.setPivotX(0.0f);
        multiplyView.setPivotY(DisplayUtils.dip2px(12F));
        animImage = (ImageView) findViewById(R.id.bfd);
        effectImage = (SimpleDraweeView) findViewById(R.id.ent);
        frameAnim = (AnimationDrawable) animImage.getDrawable();
        frameAnim.setOneShot(true);
        overlayImage = (ImageView) findViewById(R.id.aaf);
        backgroundView = findViewById(R.id.br6);
        levelDrawable = backgroundView.getBackground();
        // Level 0 is the plain background variant; updateView changes it per gift.
        levelDrawable.setLevel(0);
        context.getApplicationContext();
        setVisibility(GONE);
        initFlashGiftNums();
        // Copies the bundled "repeatgift" asset folder into the root dir on a worker thread the
        // first time only. playEffectVideos' default transition files are read from there.
        JobWorker.submit(new JobWorker.Task<Object>() {
            @Override
            public Object doInBackground() {
                File text = new File(FileUtils.getRootDirPath() + "repeatgift");
                if (!text.exists()) {
                    FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), "repeatgift", text.getAbsolutePath());
                }
                return null;
            }
        });
        // Half the fly icon's dimension, so subtracting it from a target centre gives the icon's
        // top-left.
        centerOffset = getContext().getResources().getDimensionPixelOffset(R.dimen.d7) / 2;

    }


    /**
     * Combo counts taken from the gift cache at init. They are replaced only when the cache
     * returns a non-empty list.
     */
    private ArrayList<Long> flashGiftNums = new ArrayList<>();

    private void initFlashGiftNums() {
        ArrayList<Long> array = GiftManagerCache.getInstance().getNumbers();
        if (array != null && array.size() >= 1) {
            flashGiftNums.clear();
            flashGiftNums.addAll(array);
            LivingLog.logInfo(tag, "**initFlashGiftNum**flashGiftNumArray=" + flashGiftNums);
        } else {
            LivingLog.logDebug(tag, "**initFlashGiftNum**flashGiftNumArray init failed!");
        }
    }

    /**
     * Decides whether this hit starts the effect videos. Custom-repeat gifts never do, all-in
     * gifts always do, and others only when the count reaches the tier's minCombo and the tier
     * name differs from the last one played.
     */
    private boolean needShowEffect(int number, SimpleGiftInfo simpleGiftInfo) {
        if (simpleGiftInfo.isCustomRepeat) {
            return false;
        }
        if (simpleGiftInfo != null && simpleGiftInfo.isAllInGift) {
            return true;
        }
        // effectName remembers the last tier played. With minCombo 10, hit 10 plays tier "A" and
        // hit 11 returns false because the name is still "A"; it is reset to "" for every new
        // gift.
        if (effectAnim != null && number >= effectAnim.minCombo && effectAnim.name != null && !TextUtils.equals(effectName, effectAnim.name)) {
            effectName = effectAnim.name;
            LivingLog.logInfo(tag, "effectAnimName：" + effectName + "mGiftEffectAnim.name: " + effectAnim.name);
            return true;
        }
        return false;
    }

    private String effectName = "";

    /**
     * Reads the next count without consuming it, cancels any pending exit and posts message 500
     * with the count in arg1.
     */
    private void sendEffectMsg() {
        if (currentGift == null) {
            return;
        }
        Integer number = currentGift.peekNumber();
        if (number != null) {
            handler.removeMessages(100);
            Message msg = handler.obtainMessage(500);
            msg.arg1 = number;
            msg.sendToTarget();
        }
    }

    /**
     * The second side of a PK (pkNo 2) uses the PK effect table; everything else uses the normal
     * table.
     */
    private void selectEffect(int number) {
        if (currentGift != null) {
            if (currentGift.isPk && currentGift.pkNo == 2) {
                effectAnim = RepeatGiftEffectManager.getInstance().getGiftEffectPKAnim(number);
            } else {
                effectAnim = RepeatGiftEffectManager.getInstance().getGiftEffectAnim(number);
            }
        }
    }

    /**
     * For gifts that support repeat sending, it takes the first effect model for the current count
     * and calls the loader only when that model object changes. Hits inside the same tier
     * therefore don't reload.
     */
    private void loadRepeatGift(int number) {
        if (currentGift != null) {
            if (currentGift.giftBean.isSupportRepeatSendGift()) {
                List<GiftEffectModel> list = currentGift.getEffectList(number);
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    if (currentGift.effectModel != list.get(0)) {
                        currentGift.effectModel = list.get(0);
                        // 加载连击特效
                        GiftRepeatManager.getInstance().loadRepeatEffect(sceneType, currentGift.effectModel, this);
                    }
                }
            }
            // Only plain non-custom, non-all-in gifts with a model URL are preloaded here; custom
            // gifts preload in the SimpleGiftInfo constructor.
            if (!currentGift.isCustomRepeat && !currentGift.isAllInGift && currentGift.effectModel != null && !TextUtils.isEmpty(currentGift.effectModel.url)) {
                GiftRepeatManager.getInstance().preloadEffect(currentGift.effectModel, false);
            }
        }
    }

    /**
     * Width is given in dp and converted to pixels before it is applied to the layout params.
     */
    private void setTransWidth(float width) {
        ViewGroup.LayoutParams params = transVideoView.getLayoutParams();
        params.width = DisplayUtils.dip2px(width);
        transVideoView.setLayoutParams(params);
    }

    private void setBgWidth(float width) {
        ViewGroup.LayoutParams params = bgVideoView.getLayoutParams();
        params.width = DisplayUtils.dip2px(width);
        bgVideoView.setLayoutParams(params);
    }

    /**
     * 切换到下一个view,准备飞起来
     */
    private void prepareFlyIcon() {
        if (currentGift != null && currentGift.giftBean != null) {
            FrescoImageLoader.getInstance().displayImage(flyIcon, currentGift.giftBean.getAnimIcon(), "gift");
        }
        flyIcon.setVisibility(VISIBLE);
        flyIcon.setAlpha(1.0f);
        int[] location = new int[2];
        giftIconView.getLocationOnScreen(location);
        int[] location2 = new int[2];
        broadcastListener.getPlayViewLocation(location2);
        location2[0] = Math.max(location2[0], 0);
        location2[1] = Math.max(location2[1], 0);
        // If the gift icon reports a non-positive screen coordinate, it returns after making the
        // fly icon visible, without moving it or hiding the gift icon.
        if (location[0] <= 0 || location[1] <= 0) {
            return;
        }
        flyIcon.setX(location[0] - location2[0]);
        flyIcon.setY(location[1] - location2[1]);
        giftIconView.setVisibility(INVISIBLE);
    }

    /**
     * Picks the landscape or portrait file by the current orientation and passes its path and size
     * to the listener. An orientation with no file shows nothing.
     */
    private void showBigAnim(RepeatComboBean repeatComboBean) {
        if (bigAnimListener != null) {
            if (DisplayUtils.isLandscape()) {
                if (repeatComboBean.getF_l() != null) {
                    bigAnimListener.onBigAnimShow(true, repeatComboBean.getF_l().getPath(),
                            repeatComboBean.getF_l().getW(), repeatComboBean.getF_l().getH());
                }
            } else {
                if (repeatComboBean.getF_p() != null) {
                    bigAnimListener.onBigAnimShow(false, repeatComboBean.getF_p().getPath(),
                            repeatComboBean.getF_p().getW(), repeatComboBean.getF_p().getH());
                }
            }
        }
    }

    /**
     * Consumes the next hint count. If there is one, the pending exit is cancelled and the count
     * is shown; otherwise the exit is rescheduled hitDelayMs (5000ms) from now. Any exception is
     * swallowed.
     */
    private void sendHitMsg() {
        try {
            if (currentGift == null) {
                return;
            }
            // addHint replaces rather than appends, so this yields at most the latest repeat
            // count, and the following poll returns null.
            Integer num = currentGift.pollNumber();
            if (num != null) {
                handler.removeMessages(100);
                showGift(num);
            } else {
                handler.removeMessages(100);
                handler.sendEmptyMessageDelayed(100, hitDelayMs);
            }
            LogManager.getInstance().i(tag,
                    "sendHitMsg, size=" + num + ",giftInfo.isCustomRepeat=" + currentGift.isCustomRepeat + ",giftInfo.isEmpty=" + currentGift.isHintsEmpty());
        } catch (Exception e) {
        }
    }

    /**
     * Plays the transition and background effect videos for the current tier. It clears the
     * background state listener first so these plays don't trigger the custom-repeat enter or exit
     * callbacks.
     */
    private void playEffectVideos() {
        bgVideoView.setStateListener(null);
        // 缺省值
        String bgPath = "";
        // Default transition file from the copied asset folder; the PK second side uses its own
        // default.
        String transPath = FileUtils.getRootDirPath() + "repeatgift/repeat_1_1207.webm";
        if (currentGift != null && currentGift.isPk && currentGift.pkNo == 2) {
            transPath = FileUtils.getRootDirPath() + "repeatgift/repeatpk_1_1207.webm";
        }
        int bgLoop = 0;
        if (effectAnim != null) {
            if (effectAnim.bgAnim != null) {
                if ((effectAnim.bgAnim.webm != null && effectAnim.bgAnim.webm.filename != null)) {
                    bgPath = FileUtilsLite.getGiftAnimsDir() + effectAnim.bgAnim.webm.filename;

                }
                // The loop flag becomes 1 or 0, and the background play call receives bgLoop ^ 1,
                // so a looping tier passes 0 and a non-looping tier passes 1.
                bgLoop = effectAnim.bgAnim.loop ? 1 : 0;
            }
            if (effectAnim.transAnim != null && effectAnim.transAnim.webm != null && effectAnim.transAnim.webm.filename != null) {
                // A tier-specific transition gets a 300dp view; the default transition uses 170dp.
                setTransWidth(300);
                transPath = FileUtilsLite.getGiftAnimsDir() + effectAnim.transAnim.webm.filename;
            } else {
                setTransWidth(170);
            }
        } else {
            setTransWidth(170);
        }

        // 光效：特殊礼物才有
        if (isSpecialShow()) {
            if (extraEffectAnim != null && extraEffectAnim.bgAnim != null && extraEffectAnim.bgAnim.webm != null) {
                bgPath = FileUtilsLite.getGiftAnimsDir() + extraEffectAnim.bgAnim.webm.filename;
            }
            // 不播放trans
            transPath = "";
        }

        transVideoView.play(transPath, "", 1, 600, 88);
        // With no background file, the view is made transparent instead of played.
        if (!TextUtils.isEmpty(bgPath)) {
            bgVideoView.setAlpha(1F);
            bgVideoView.play(bgPath, "", bgLoop ^ 1, 510, 135);
        } else {
            bgVideoView.setAlpha(0F);
        }
    }

    /**
     * Slides the banner to its resting place over 500ms with enterEndListener. The effect videos
     * are played only for the all-in path when the gift was marked not shown.
     */
    private void animateEnter(boolean isAllin) {
        setVisibility(VISIBLE);
        ViewPropertyAnimatorCompat enter = ViewCompat.animate(this);
        enter.translationX(0);
        enter.setDuration(500L);
        enter.setListener(enterEndListener);
        enter.start();
        if (currentGift != null && !currentGift.showSuccess && isAllin) {
            playEffectVideos();
        }
    }

    /**
     * The same 500ms slide as animateEnter, but with enterListener, which always polls the first
     * hint.
     */
    private void animateShow() {
        setVisibility(VISIBLE);
        ViewPropertyAnimatorCompat enter = ViewCompat.animate(this);
        enter.translationX(0);
        enter.setDuration(500L);
        enter.setListener(enterListener);
        enter.start();
    }

    /**
     * Applies only to local gifts and overrides the description and colour that updateView set.
     * Its branches are: hidden-repeat text with count and name, PK or multi-PK receiver text
     * (which returns early), or the gift-name text.
     */
    private void updateHeader(GiftBean giftBean) {
        if (isSpecialShow()) {
            AuchorBean bean = currentGift.author;
            NobilityConfigurationBean hostNobilityBean = NobilityManager.getInstance().getNobilityBean(bean.getNobleId());
            // Authors with a noble config that has a broadcast icon resource get one background;
            // everyone else gets the other.
            int bgRes = (hostNobilityBean != null && !TextUtils.isEmpty(hostNobilityBean.getNobleGiftBroadcastIconRes())) ?
                    R.drawable.bn9 : R.drawable.bn_;
            backgroundView.setBackgroundResource(bgRes);
            if (giftSpannableText != null) {
                descView.setTextIsSelectable(true);
                descView.setSelected(true);
                descView.setFocusable(true);
                descView.setFocusableInTouchMode(true);
                descView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                descView.setMarqueeRepeatLimit(-1);
                descView.setText(giftText);
            }
            descView.setTextColor(getResources().getColor(com.qihoo.qchat.R.color.color_yellow_ffc800));
            if (isHideRepeatGift()) {
                if (currentGift != null && currentGift.giftBean != null) {
                    GiftPropertyBean property = currentGift.giftBean.relativeInfo.property;
                    String text = StringUtils.getString(R.string.abd, property.repeat_gift_num, property.repeat_gift_name);
                    descView.setText(text);
                }
            } else {
                if (currentGift.isPk || currentGift.isMultiPk) {
                    if (currentGift.receiver != null) {
                        descView.setText(StringUtils.getString(R.string.a_u, currentGift.receiver.getVerifiedName()));
                        return;
                    }
                }
                descView.setText(StringUtils.getString(R.string.abj, currentGift.giftBean.giftname));
            }
        }
    }

    /**
     * Fills the banner for currentGift: author border and name, a description chosen in the order
     * PK, proom, multi-PK, other, the background level, and the icon and multiplier. currentGift
     * must be non-null.
     */
    private synchronized void updateView() {
        if (currentGift.author != null) {
            AuchorBean bean = currentGift.author;
            NobilityConfigurationBean hostNobilityBean = NobilityManager.getInstance().getNobilityBean(bean.getNobleId());
            boolean isNoble = hostNobilityBean != null && !TextUtils.isEmpty(hostNobilityBean.getNobleGiftBroadcastIconRes());
            borderView.setAuthor(bean);
            if (isNoble) {
                borderView.showGoldBorder();
            } else {
                borderView.hideGoldBorder();
            }
            nameView.setText(bean.getVerifiedName());
        }
        descView.setTextColor(getResources().getColor(R.color.a1m));
        GiftBean giftBean = currentGift.giftBean;
        if (giftBean != null) {
            if (currentGift.isPk && currentGift.receiver != null) {
                descView.setText(StringUtils.getString(R.string.a_u, currentGift.receiver.getVerifiedName()));
                descView.setTextColor(Color.WHITE);
                int pkNo = currentGift.pkNo;
                // Only pkNo 1 or 2 changes the level; any other value keeps whatever level was set
                // before.
                if (pkNo > 0 && pkNo < 3 && levelDrawable != null) {
                    levelDrawable.setLevel(pkNo);
                }
            } else if (currentGift.isProom && currentGift.receiver != null) {
                String string = StringUtils.getString(R.string.a_u, currentGift.receiver.getVerifiedName());
                SpannableStringBuilder builder = new SpannableStringBuilder(string);
                int color = getResources().getColor(R.color.a65);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                // Colours from index 2 to the end; for an 8-character string, characters 2 to 7
                // get the colour. The formatted string must have at least two characters for
                // setSpan to accept the range.
                builder.setSpan(span, 2, string.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                descView.setText(builder);
                descView.setTextColor(Color.WHITE);
                if (levelDrawable != null) {
                    levelDrawable.setLevel(3);
                }
                if (proomListener != null) {
                    // The proom listener is told about each proom gift as it appears, with the
                    // receiver and gift icon.
                    proomListener.onGiftShow(currentGift.receiver, giftBean.getAnimIcon(), 1);
                }
            } else if (currentGift.isMultiPk && currentGift.receiver != null) {
                descView.setText(StringUtils.getString(R.string.a_u, currentGift.receiver.getVerifiedName()));
                if (levelDrawable != null) {
                    levelDrawable.setLevel(0);
                }
            } else {
                if (giftBean.isSunGift()) {
                    descView.setText(StringUtils.getString(R.string.abq, giftBean.giftname));
                    if (levelDrawable != null) {
                        levelDrawable.setLevel(0);
                    }
                } else {
                    descView.setText(giftBean.giftname);
                    if (levelDrawable != null) {
                        levelDrawable.setLevel(0);
                    }
                }
            }
            // Only subtypes 2 and 3 load the gift icon and multiplier; other subtypes leave those
            // views as they were.
            if (giftBean.subtype == 2 || giftBean.subtype == 3) {
                LivingLog.logInfo(tag, "**LeftGiftAnimView.updateView**gift.subtype(1红包,2普通礼物,3阳光礼物)=" + giftBean.subtype + ",gift.getAnimPic=" + giftBean.getAnimPic());

                String imageUrl = giftBean.getAnimPic();
                // Local gifts show the animation icon instead of the animation picture.
                if (currentGift.isLocal()) {
                    imageUrl = giftBean.getAnimIcon();
                }

                FrescoImageLoader.getInstance().displayImage(giftIconView, imageUrl, "gift");
                giftIconView.setVisibility(VISIBLE);
                multiplyView.setVisibility(VISIBLE);
                // Peek does not consume, so this first count is still delivered later by
                // sendHitMsg. An empty queue hides the frame animation instead.
                Integer hint = currentGift.peekNumber();
                if (hint != null) {
                    multiplyView.setNumber(hint, giftBean.subtype);
                } else {
                    if (hint == null || hint < 1) {
                        if (frameAnim != null) {
                            frameAnim.setVisible(false, false);
                        }
                    }
                }

                // 特殊礼物只有一个时不显示连击数和特效
                if (hint != null && hint == 1 && isSpecialShow()) {
                    multiplyView.setVisibility(INVISIBLE);
                    animImage.setVisibility(INVISIBLE);
                    effectImage.setVisibility(INVISIBLE);
                } else {
                    multiplyView.setVisibility(VISIBLE);
                    animImage.setVisibility(VISIBLE);
                    effectImage.setVisibility(VISIBLE);
                }
            }
        }
        // Runs after the generic text so local-gift header text and colour take precedence.
        updateHeader(giftBean);
        if (overlayImage != null) {
            overlayImage.setImageDrawable(null);
            overlayImage.setVisibility(INVISIBLE);
        }
        requestLayout();
    }

    /**
     * Starts the enter of a newly prepared gift and cancels any pending exit. Custom gifts go
     * through message 500, and their slide-in comes later from the video callbacks or from
     * onLoadFailed.
     */
    public void startShowAnim() {
        giftIconView.setVisibility(VISIBLE);
        handler.removeMessages(100);
        clearAnimation();
        if (currentGift.isCustomRepeat) {
            sendEffectMsg();
        } else {
            // Non-custom gifts are snapped 300dp off-screen with no listener, so animateShow
            // always slides in from the same start point.
            ViewPropertyAnimatorCompat enter = ViewCompat.animate(this);
            enter.translationX(-DisplayUtils.dip2px(300F));
            enter.setDuration(0L);
            enter.setListener(null);
            enter.start();
            animateShow();
        }
    }

    /**
     * Returns null when any link of the big-bar particle chain is missing; the combo listener then
     * falls back to the tier particle.
     */
    public String getParticleFilename() {
        return extraEffectAnim != null && extraEffectAnim.particleAnim != null && extraEffectAnim.particleAnim.webp != null ?
                extraEffectAnim.particleAnim.webp.filename : null;
    }

    /**
     * Cancels the running view animation and parks the banner one full width to the left.
     */
    public void resetPosition() {
        animate().cancel();
        setTranslationX(-getWidth());
    }

    /**
     * True only when the full chain down to the gift's property exists and that property asks to
     * hide the repeat count.
     */
    public boolean isHideRepeatGift() {
        if (currentGift != null && currentGift.giftBean != null && currentGift.giftBean.relativeInfo != null && currentGift.giftBean.relativeInfo.property != null && currentGift.giftBean.relativeInfo.property.isHideRepeatGift()) {
            return true;
        }
        return false;
    }

    public boolean isInfoEmpty() {
        return currentGift == null;
    }

    /**
     * Matches by key, and only while exiting is true. Once message 100 has started an exit, a gift
     * with the same key is no longer reported as the same.
     */
    public boolean isSameGift(SimpleGiftInfo giftInfo) {
        if ((giftInfo != null) && (currentGift != null) && exiting && (currentGift.equals(giftInfo))) {
            return true;
        }
        return false;
    }

    public void clearProomListener() {
        proomListener = null;
    }

    public void setGift(ChatGift chatGift, boolean isProom) {
        setGiftWithCombo(chatGift, isProom, false);
    }

    /**
     * Adds one repeat count to the current gift, or creates the current gift when there is none.
     * An existing current gift is updated without comparing it to giftBean, so callers must ensure
     * they match.
     */
    public void setGiftWithCombo(ChatGift giftBean, boolean isProom, boolean localFlag) {
        // Local gifts look up the big-bar effect from the sender's noble icon and the repeat type,
        // and narrow the background video to 170dp.
        if (localFlag) {
            String iconName = getNobleIcon(giftBean);
            String repeatIconName = getRepeatExplodeRes(giftBean);
            extraEffectAnim = RepeatGiftEffectManager.getInstance().findGiftBigBarAnim(iconName, repeatIconName);
            setBgWidth(170f);
        }
        if (currentGift == null) {
            currentGift = new SimpleGiftInfo(giftBean, isProom, localFlag);
        }
        // Custom gifts reset their count to the configured custom number. Others store repeatNum,
        // or effect_repeat_num for local gifts; both replace any previous count.
        if (currentGift.isCustomRepeat) {
            currentGift.resetHints();
        } else {
            int num = giftBean.mGiftBean.relativeInfo.repeatNum;
            int hint = localFlag ? giftBean.mGiftBean.relativeInfo.effect_repeat_num : num;
            currentGift.addHint(hint);
        }
    }

    /**
     * When the repeat effect fails to load, the gift is still shown: it is marked not shown, then
     * slid in, which plays the effect videos and lets enterEndListener poll.
     */
    @Override
    public void onLoadFailed(GiftEffectModel model) {
        // 礼物加载失败的回调
        if (currentGift != null) {
            currentGift.showSuccess = false; // 已回调过相关显示，则置为false
        }
        animateEnter(true);
    }

    public void setAutoExit(boolean autoExit) {
        this.autoExit = autoExit;
    }

    public void setGiftText(String giftText, SpannableString giftSpannableText) {
        this.giftText = giftText;
        this.giftSpannableText = giftSpannableText;
    }

    public void setBroadcastListener(GiftBroadcastListener listener) {
        broadcastListener = listener;
    }

    /**
     * Returns to idle at once with no exit animation: the current gift is dropped, the view hidden
     * and the effect state reset. The waiting queue is left as it is.
     */
    public void clear() {
        LogManagerLite lite = LogManager.getInstance();
        String tag = "repeatgift";
        lite.i(tag, "clear =" + currentGift);
        currentGift = null;
        setVisibility(GONE);
        clearAnimation();
        if (frameAnim != null) {
            frameAnim.setVisible(false, false);
        }
        effectName = "";
        effectAnim = null;
        exiting = true;
        readyForNext = true;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * buildExitAnim moves and scales this view, so it must be set before an exit that has a target
     * rect.
     */
    public void setFlyIcon(SimpleDraweeView view) {
        flyIcon = view;
        view.setPivotX(0.5f);
        view.setPivotY(0.5f);
    }

    public void setItemClickListener(OnAnimItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setBigAnimListener(OnShowBigAnimListener listener) {
        bigAnimListener = listener;
    }

    /**
     * Dispatches the four message kinds. Each case reads currentGift as it stands when the message
     * runs, not when it was posted.
     */
    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 500:
                if (this.currentGift == null) {
                    LogManager.getInstance().i(this.tag, "handle effect_msg, simpleGiftInfo = " + this.currentGift);
                } else {
                    LogManager.getInstance().i(this.tag, "handle effect_msg, simpleGiftInfo = " + this.currentGift + "simpleGiftInfo.effect: " + (this.currentGift != null ? this.currentGift.effectModel : null));
                    // Without an effect model, there is nothing to load, so the banner simply
                    // waits hitDelayMs and exits.
                    if (this.currentGift.effectModel == null) {
                        this.handler.removeMessages(100);
                        this.handler.sendEmptyMessageDelayed(100, (long) hitDelayMs);
                    } else {
                        GiftRepeatManager.getInstance().loadRepeatEffect(this.sceneType, this.currentGift.effectModel, this);
                    }
                }
                break;
            case 100:
                // exit_msg
                LogManager.getInstance().i(this.tag, "handle exit_msg, simpleGiftInfo = " + this.currentGift);

                if (this.currentGift != null) {
                    // Marks the exit as started, so isSameGift stops matching, and stops the
                    // background video before the slide-out.
                    this.exiting = false;
                    this.clearAnimation();
                    if (this.bgVideoView != null) {
                        this.bgVideoView.setAlpha(0F);
                        this.bgVideoView.stop();
                    }
                    if (this.autoExit) {
                        buildExitAnim().start();
                    }
                }
                break;
            case 300:
                // enter_msg
                if (!this.acceptGifts.get()) {
                    this.waitingGifts.clear();
                } else {
                    if (this.waitingGifts.size() == 0) {
                        return;
                    } else {
                        // Takes the oldest waiting gift and removes its key from the map, so the
                        // map only holds gifts still in the list.
                        SimpleGiftInfo giftInfo = this.waitingGifts.remove(0);
                        if (this.giftInfoMap != null && !TextUtils.isEmpty(giftInfo.getKey())) {
                            this.giftInfoMap.remove(giftInfo.getKey());
                        }

                        this.currentGift = giftInfo;
                        // The effect tier memory is cleared before the new gift starts so its
                        // first tier can play.
                        this.effectName = "";
                        this.effectAnim = null;
                        this.startAnimIfNeeded();
                    }
                }
                break;
            case 200:
                showGift(message.arg1);
                break;
        }
    }

    public void setProomListener(ProomGiftListener listener) {
        proomListener = listener;
    }

    public void setBroadcastKey(String key) {
        broadcastKey = key;
    }

    /**
     * Handles a loaded repeat effect. Results for any model other than the current gift's are
     * ignored, because the callback carries only the model.
     */
    @Override
    public void onLoadSuccess(GiftEffectModel model, RepeatComboBean repeatComboBean) {
        if (model != null) {
            try {
                if (currentGift == null || !model.equals(currentGift.effectModel)) { // 回调中只返回model，需要判断是否当前model
                    return;
                }
                LogManager.getInstance().i("repeatgift", "success 1 simpleGiftInfo =" + currentGift);
                ViewGroup.LayoutParams params = bgVideoView.getLayoutParams();
                params.width = DisplayUtils.dip2px(300F);
                bgVideoView.setLayoutParams(params);
                // Custom and all-in gifts hide the multiplier and play the repeat video (the PK
                // variant on the second side). They park the banner off-screen so the state
                // listener's slide-in starts from the left.
                if (currentGift.isCustomRepeat || currentGift.isAllInGift) {
                    if (multiplyView != null) {
                        multiplyView.setVisibility(INVISIBLE);
                    }
                    Webm repeatWebm;
                    // The state listener is attached only when a count has been peeked or polled;
                    // without it, the video's start, end and failure don't move the banner.
                    if (currentGift.currentNumber != null) {
                        bgVideoView.setStateListener(getStateListener(currentGift.isAllInGift, currentGift.currentNumber));
                    }
                    repeatWebm = repeatComboBean.getN();
                    if (currentGift.isPk && currentGift.pkNo == 2) {
                        repeatWebm = repeatComboBean.getPk();
                    }
                    if (repeatWebm != null) {
                        bgVideoView.play(repeatWebm.getPath(), "", 1,
                                repeatWebm.getW(), repeatWebm.getH());
                        bgVideoView.setAlpha(1f);
                        setVisibility(VISIBLE);
                        ViewPropertyAnimatorCompat enter = ViewCompat.animate(this);
                        enter.translationX(-DisplayUtils.dip2px(300f));
                        enter.setDuration(0L);
                        enter.setListener(null);
                        enter.start();
                    }
                }
                // The full-screen animation needs files for both orientations. All-in gifts show
                // it only when their count reached allInNum.
                if (repeatComboBean.getF_l() != null && repeatComboBean.getF_p() != null) {
                    LogManager.getInstance().i("repeatgift", "success 2 simpleGiftInfo =" + currentGift);
                    if (currentGift.isAllInGift) {
                        // allIn礼物需要满足数量才显示全屏
                        if (currentGift.showFullAnim) {
                            showBigAnim(repeatComboBean);
                        }
                    } else {
                        showBigAnim(repeatComboBean);
                    }
                }
            } catch (Exception e) {
                LogManager.getInstance().i("repeatgift", "success e =" + e.toString());
            }
        }
    }

    /**
     * Keeps the caller's list and map themselves, so message 300 changes the caller's collections
     * directly.
     */
    public void setGiftQueue(List<SimpleGiftInfo> list, Map<String, SimpleGiftInfo> map) {
        waitingGifts = list;
        giftInfoMap = map;
    }

    /**
     * Only clicks on the avatar border are forwarded, together with the current sender.
     */
    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.bqs) && (itemClickListener != null) && (currentGift != null)) {
            itemClickListener.onItemClick(view, currentGift.author);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * If no cycle is running, it claims one, fills the views, resets the effect tier and starts
     * the enter. If the banner is idling toward its exit, it consumes the new count immediately.
     * During an enter or exit it does nothing, and the count waits for the next poll.
     */
    public void startAnimIfNeeded() {
        Log.e(tag, "staratAnimIfNecessary = " + readyForNext);
        if (this.readyForNext) {
            this.readyForNext = false;
            this.updateView();
            this.effectName = "";
            this.effectAnim = null;
            this.startShowAnim();
        } else if (this.handler.hasMessages(100)) {
            LivingLog.logInfo(tag, "staratAnimIfNecessary sendHitMsg");

            sendHitMsg();
        }
    }

    /**
     * Starts the slide-out on demand; with autoExit false, this is how the banner leaves after
     * message 100.
     */
    public void runExitAnim() {
        buildExitAnim().start();
    }

    /**
     * Only the flag is set; gifts already waiting are dropped the next time message 300 runs.
     */
    public synchronized void setAcceptGifts(boolean accept) {
        acceptGifts.set(accept);
    }

    public interface OnAnimItemClickListener {
        void onItemClick(View view, AuchorBean author);
    }

    /**
     * Receives the orientation flag plus the file path and pixel size of the full-screen animation
     * to play.
     */
    public interface OnShowBigAnimListener {
        void onBigAnimShow(boolean landscape, String path, int width, int height);
    }

    /**
     * State of one banner: sender, receiver, gift, PK and room modes, the repeat-count queue, the
     * effect model and the identity key.
     */
    public static class SimpleGiftInfo {
        public AuchorBean author;
        public AuchorBean receiver;
        public GiftBean giftBean;
        public boolean isPk;
        public int pkNo;
        public boolean isProom;
        public boolean isMultiPk;
        /**
         * Holds at most one count, because addHint and resetHints both clear it before adding.
         */
        private LinkedList<Integer> hintNumbers = new LinkedList<Integer>();
        public boolean isAllInGift; // 是否allin礼物
        public boolean isCustomRepeat; // 是否个性化连击礼物
        public GiftEffectModel effectModel;
        private String key = "";
        public Integer currentNumber;
        /**
         * Set in the constructor for all-in gifts when the custom number is at least allInNum.
         */
        public boolean showFullAnim; // allin礼物，是否显示全屏动画
        /**
         * Starts true; the video start callback and onLoadFailed set it false, which changes how
         * the enter listeners poll hints.
         */
        public boolean showSuccess = true; //下载礼物模型成功是否显示在公屏上, true表示显示
        private boolean localFlag;
        public SimpleGiftInfo(final ChatGift cg, final boolean proom) {
            this(cg, proom, false);
        }

        /**
         * Custom gifts only: the queue becomes the single configured custom number.
         */
        public void resetHints() {
            if (isCustomRepeat) {
                hintNumbers.clear();
                hintNumbers.add((int) giftBean.relativeInfo.customRepeat.number);
            }
        }

        /**
         * Both branches leave exactly one count: a queue of [5] becomes [8] after addHint(8).
         */
        public void addHint(final int hint) {
            if (hintNumbers.size() == 0) {
                hintNumbers.add(hint);
            } else {
                hintNumbers.clear();
                hintNumbers.add(hint);
            }
        }

        /**
         * Scans the cached custom-repeat list in order and stops at the first entry whose number
         * is at or below currentId. With numbers [100, 10] and currentId 50, it returns the models
         * of the 10 entry; a match whose list is null yields null.
         */
        public List<GiftEffectModel> getEffectList(int currentId) {
            GiftManagerCache cache = GiftManagerCache.getInstance();
            List<GiftCustomRepeatBean> list = cache.getCustomRepeatList();
            List<GiftEffectModel> ret = null;
            if (list != null) {
                for (GiftCustomRepeatBean bean : list) {
                    if (currentId >= bean.number) {
                        List<GiftEffectModel> models = bean.effect_v3;
                        if (models != null) {
                            ret = models;
                        }
                        break;
                    }
                }
            }
            return ret;
        }

        public String getKey() {
            return key;
        }

        /**
         * Identity is the key alone, so two infos for the same sender, receiver, repeat id and
         * gift are equal even if their counts differ.
         */
        @Override
        public boolean equals(Object other) {
            if (other != null && other instanceof SimpleGiftInfo) {
                return ((SimpleGiftInfo) other).getKey().equals(getKey());
            }
            return false;
        }

        public boolean isLocal() {
            return localFlag;
        }

        public boolean isHintsEmpty() {
            return hintNumbers.size() <= 0;
        }

        /**
         * Returns null when the hint queue is empty.
         */
        public Integer peekNumber() {
            // Peek leaves the count queued and poll removes it; both record the result, possibly
            // null, in currentNumber.
            currentNumber = hintNumbers.peek();
            return currentNumber;
        }

        public Integer pollNumber() {
            currentNumber = hintNumbers.poll();
            return currentNumber;
        }

        @Override
        public String toString() {
            return "SimpleGiftInfo{" +
                    ", giftInfo=" + (giftBean != null ? giftBean.giftname : "null") +
                    ", isPk=" + isPk +
                    ", pkNo=" + pkNo +
                    ", isProom=" + isProom +
                    ", isMultiPk=" + isMultiPk +
                    ", hintList=" + hintNumbers +
                    ", isAllInGift=" + isAllInGift +
                    ", isCustomRepeat=" + isCustomRepeat +
                    ", effect=" + effectModel +
                    ", key='" + key + '\'' +
                    ", currNumber=" + currentNumber +
                    ", allinShowFullAnim=" + showFullAnim +
                    ", receiver=" + (receiver != null ? receiver.getUid() : "") +
                    '}';
        }

        /**
         * Copies the gift's parties and flags from the chat message. PK mode requires PK info with
         * a supported player, and pkNo defaults to 1 when the supported entry is missing.
         */
        public SimpleGiftInfo(final ChatGift cg, final boolean proom, final boolean local) {
            this.author = cg.mAuthorBean;
            this.receiver = cg.mReceiver;
            this.giftBean = cg.mGiftBean;
            this.isProom = proom;
            this.isPk = (cg.mPkInfo != null) && cg.mPkInfo.hasSupportPlayer();
            if (this.isPk) {
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfoBean = cg.mPkInfo.getSupportPkinfoBean();
                this.pkNo = pkInfoBean != null ? pkInfoBean.getNo() : 1;
                // 官方pk时，接收者不是支持的主播则换成支持的主播
                if (this.receiver != null && pkInfoBean != null && cg.mPkInfo.isOfficial()) {
                    // In an official PK, a receiver who is not the supported player is replaced by
                    // the supported player's anchor.
                    if (!pkInfoBean.isSupportPlayer(this.receiver.uid) && pkInfoBean.getAuchorBean() != null) {
                        this.receiver = pkInfoBean.getAuchorBean();
                    }
                }
            }
            this.isMultiPk = !TextUtils.isEmpty(cg.link_room_id);
            GiftCustomRepeatBean bean = cg.mGiftBean.relativeInfo.customRepeat;
            this.isAllInGift = (bean != null) && bean.isAllIn;
            // A custom-repeat config with a positive number marks a custom gift, and its isAllIn
            // flag marks an all-in gift.
            this.isCustomRepeat = (bean != null) && bean.number > 0;
            if (this.isAllInGift) {
                // For example, number 5 with allInNum 10 gives false, and number 10 gives true.
                this.showFullAnim = !(bean.number < cg.mGiftBean.relativeInfo.customRepeat.allInNum);
            }

            // 自定义普通礼物、allin礼物取&缓存，其它礼物在设置礼物信息时才去取礼物模型
            if (this.isCustomRepeat) {
                // Custom gifts take their first effect model now and preload it, so message 500
                // can load it without another lookup.
                List<GiftEffectModel> list = bean.effect_v3;
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    this.effectModel = list.get(0);
                }
            }
            if (this.isCustomRepeat) {
                if (this.effectModel != null && !TextUtils.isEmpty(this.effectModel.url)) {
                    GiftRepeatManager.getInstance().preloadEffect(this.effectModel, false);
                }
            }

            // The key concatenates sender uid, receiver uid (when there is a receiver), repeat id
            // and gift id, so two infos are equal only when all of these match; equals, isSameGift
            // and the waiting map all depend on this string.
            if (this.receiver != null) {
                this.key = this.author.uid + this.receiver.uid + this.giftBean.relativeInfo.repeatId + this.giftBean.giftid;
            } else {
                this.key = this.author.uid + this.giftBean.relativeInfo.repeatId + this.giftBean.giftid;
            }
            this.localFlag = local;
        }
    }


}
