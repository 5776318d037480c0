/*
 * Shows collectible gift icons and shared red packets that float across a live-room overlay, and
 * lets the user tap them open. Incoming gift beans go into chipQueue. The main-thread handler
 * takes each one off, checks it against the daily counts kept in preferences, and after a random
 * delay hands it to prepareAnimation, which loads the icon and runs a start, pause, end path. A
 * tap sends an open request, and the result decides whether the icon flies to the anchor view,
 * opens a dialog or web page, or keeps moving; a successful open adds to the daily counts. Red
 * packets run their own repeating handler loop, and the tracked animator sets let clear, suspend
 * and detach cancel what is running.
 */
package com.bralefen.chip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.RxUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Serves as the IHandler given to the WeakHandler built in the initializer; the messages it
 * receives are handled in handleMessage below.
 */
public class ChipGiftAnimationContainer extends FrameLayout implements WeakHandler.IHandler {

    /**
     * Message codes read by handleMessage: a queue check, a delayed gift whose wait is over, and
     * one tick of the repeating red packet loop.
     */
    private static final int MSG_CHIP_GIFT_ANIMATION = 1001;
    private static final int MSG_CHIP_GIFT_ANIMATION_NEXT = 1002;
    private static final int MSG_CHIP_SHARE_RED_PACKET = 645;
    /**
     * Gift beans waiting for dispatch, in arrival order. receiveChipGift appends and
     * dispatchNextGift takes from the head, and both are synchronized on this view.
     */
    public LinkedList<ChipGiftBean> chipQueue;
    private ChipGiftDialog giftDialog;
    private ChipGiftEmptyDialog emptyDialog;
    private String roomId;
    private String anchorId;
    /**
     * Set while the view is off the window. An open result that arrives then is dropped without
     * touching views or dialogs.
     */
    private boolean detached = false;
    /**
     * True while an open request is in flight. It allows only one icon to be opened at a time
     * across the whole container, and both open callbacks reset it.
     */
    private boolean opening = false;
    private MyClickListener clickListener;
    /**
     * Target of flyToAnchor. It must be set through setAnchorView before an open result of a type
     * other than 1 or 2 arrives, because its location and layout params are read without a null
     * check.
     */
    private View anchorView;
    /**
     * One instance is reused for every gift icon wrapper and its image child. A size change made
     * for a new bean therefore reaches every icon that still holds it.
     */
    private ViewGroup.LayoutParams iconLayoutParams;
    private RelativeLayout.LayoutParams progressLayoutParams;
    /**
     * Running path animator sets, keyed by the hash code of the view each one moves. A click uses
     * the key to pause or resume the tapped view's set, and clearAnimations uses it to cancel them
     * all.
     */
    private SparseArray<AnimatorSet> animatorSets = new SparseArray<>();
    /**
     * Preference key for the daily open counts. The uid is read once, when the view is built, so
     * the counts belong to whoever was logged in at that time.
     */
    private String preferenceKey = "key_chip_gift_" + UserUtilsLite.getUid();

    /**
     * When true, gifts whose delay runs out and red packet ticks are skipped. Animations already
     * running are not touched.
     */
    private boolean animationStopped = false;

    private final WeakHandler handler;

    /**
     * Dismisses any dialog still showing, empties the queue and pending messages, removes every
     * child view and drops the permission listener. It runs on detach. Afterwards canShow returns
     * true until a new listener is set.
     */
    public void release() {
        if (giftDialog != null) {
            giftDialog.dismiss();
            giftDialog = null;
        }
        if (emptyDialog != null) {
            emptyDialog.dismiss();
            emptyDialog = null;
        }
        clear();
        permissionListener = null;
    }

    public ChipGiftAnimationContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChipGiftAnimationContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Shared setup for both constructors
    {
        // The handler runs on the main looper, so every queue dispatch, delayed gift and red
        // packet tick is handled on the UI thread, whatever thread called receiveChipGift.
        chipQueue = new LinkedList<>();
        handler = new WeakHandler(this, Looper.getMainLooper());
        // One listener is shared by all gift icons. The touch point it holds is the last
        // ACTION_DOWN seen on any icon; the touch listener set in prepareAnimation records it just
        // before the click fires.
        clickListener = new MyClickListener() {

            float touchX = 0;
            float touchY = 0;

            @Override
            public void setTouchPoint(float x, float y) {
                this.touchX = x;
                this.touchY = y;
            }

            @Override
            public void onClick(final View view) {
                // Without a login token the user is sent to the login screen, and the icon keeps
                // moving along its path.
                if (!UserUtilsLite.hasToken()) {
                    ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
                    return;
                }
                // The tag is the ChipGiftBean set in prepareAnimation. A view without one is
                // ignored.
                ChipGiftBean tag = (ChipGiftBean) view.getTag();
                if (tag == null) {
                    return;
                }
                tag.touchPointX = touchX;
                tag.touchPointY = touchY;
                // Icon size is sent as a fraction of the screen, rounded to three decimals. For
                // example, a 150 px wide icon on a 1080 px screen gives 0.13888, which rounds to
                // 139 and becomes 0.139.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    float iconWidth = (float) layoutParams.width / DisplayUtils.getScreenWidth();
                    float iconHeight = (float) layoutParams.height / DisplayUtils.getScreenHeight();
                    tag.iconWidth = Math.round(iconWidth * 1000) / 1000f;
                    tag.iconHeight = Math.round(iconHeight * 1000) / 1000f;
                }
                // The touch point and size are written to the bean before this check. A tap during
                // another open therefore still updates its bean, but sends nothing.
                if (opening) {
                    return;
                }
                opening = true;
                // AnimatorSet.pause and resume exist only from KITKAT on; on older systems the
                // icon keeps moving while the request runs. Pausing holds the icon where it was
                // tapped until the result comes back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    AnimatorSet animatorSet = animatorSets.get(view.hashCode());
                    if (animatorSet != null) {
                        animatorSet.pause();
                    }
                }
                // Shows the spinner inside the icon wrapper until one of the callbacks hides it.
                setProgressVisible(view, true);
                // The callbacks capture the tapped view and its bean, so the result always acts on
                // the icon that was tapped, even if others have appeared since.
                requestOpen(tag, new ChipGiftOpenListener() {

                    @Override
                    public void onOpenSuccess(ChipGiftOpenBean result) {
                        // Cleared before the detached check, so a later attach can open again.
                        opening = false;
                        if (detached) {
                            return;
                        }
                        setProgressVisible(view, false);
                        if (result != null) {
                            // For any type other than 1 or 2, a result with a prize flies the icon
                            // to the anchor view, and an empty one removes the icon and shows a
                            // short message.
                            if (result.type != 1 && result.type != 2) {
                                if (view != null) {
                                    view.clearAnimation();
                                }
                                if (!result.is_null) {
                                    flyToAnchor(view);
                                } else {
                                    removeView(view);
                                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.ot));
                                }
                            } else {
                                // Types 1 and 2 take the icon off at once, before their dialog or
                                // page is shown.
                                if (view != null) {
                                    view.clearAnimation();
                                    removeView(view);
                                }
                            }
                            // Type 1 shows the result dialog only when the server sent dialog data
                            // and the result is not empty; otherwise the empty dialog is shown.
                            // Both are kept in fields so release can dismiss them.
                            if (result.type == 1) {
                                if (result.dialog != null && !result.is_null) {
                                    giftDialog = new ChipGiftDialog(getContext());
                                    giftDialog.setAnchorId(anchorId);
                                    giftDialog.setRoomId(roomId);
                                    giftDialog.showOpenResult(result);
                                } else {
                                    emptyDialog = new ChipGiftEmptyDialog(getContext());
                                    emptyDialog.show();
                                }
                            } else if (result.type == 2) {
                                // Type 2 opens the returned address as an in-app web page that is
                                // not full screen, with anchor and room ids attached. An empty
                                // result only shows the message, and a missing address does
                                // nothing.
                                if (!result.is_null) {
                                    if (!TextUtils.isEmpty(result.jump_to)) {
                                        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(result.jump_to);
                                        inner.setAnchorId(anchorId);
                                        inner.setRoomId(roomId);
                                        inner.setFullScreen(false);
                                        inner.start(getContext());
                                    }
                                } else {
                                    ToastUtils.showToast(getContext(), StringUtils.getString(R.string.ot));
                                }
                            }
                        }
                    }

                    @Override
                    public void onOpenFailed(int errno, String errmsg) {
                        // A failed open makes the icon tappable again: the flag is cleared, the
                        // spinner hidden and the paused animator resumed, so the icon finishes its
                        // path.
                        opening = false;
                        setProgressVisible(view, false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            AnimatorSet animatorSet = animatorSets.get(view.hashCode());
                            if (animatorSet != null) {
                                animatorSet.resume();
                            }
                        }
                        // For 5450 the server message is shown as is
                        if (errno == 5450 && !TextUtils.isEmpty(errmsg)) {
                            ToastUtils.showToast(getContext(), errmsg);
                        } else {
                            // Every other failure, including the -1 that requestOpen sends for an
                            // unreadable reply, shows one generic message.
                            ToastUtils.showToastById(getContext(), R.string.bkd);
                        }
                    }
                });
            }
        };
    }

    /**
     * A click listener that also takes the normalized touch point recorded on ACTION_DOWN, so
     * onClick can send where the finger landed.
     */
    private interface MyClickListener extends View.OnClickListener {
        void setTouchPoint(float x, float y);
    }

    /**
     * Only the RelativeLayout wrappers built in prepareAnimation have a ProgressBar child. Red
     * packet views are plain image views, so nothing changes for them. INVISIBLE keeps the
     * spinner's space, so the wrapper's layout does not shift.
     */
    private void setProgressVisible(View view, boolean isVisible) {
        if (view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);
                if (v instanceof ProgressBar) {
                    v.setVisibility(isVisible ? VISIBLE : INVISIBLE);
                }
            }
        }
    }

    private ChipGiftPermissionListener permissionListener;

    /**
     * Lets the host decide whether new gifts and red packets may appear. It is asked each time one
     * is about to be built, not while it is moving.
     */
    public interface ChipGiftPermissionListener {
        boolean isAllowed();
    }

    /**
     * Callback of requestOpen. Success receives the parsed data. Failure receives the server errno
     * and message, or -1 and an empty message when the reply has no readable data.
     */
    public interface ChipGiftOpenListener {
        void onOpenSuccess(ChipGiftOpenBean result);

        void onOpenFailed(int errno, String errmsg);
    }

    public void setPermissionListener(ChipGiftPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    /**
     * With no listener set, every gift and red packet may show.
     */
    private boolean canShow() {
        if (permissionListener != null) {
            return permissionListener.isAllowed();
        }
        LogManager.getInstance().d("chipgift---isCanShow-- true");
        return true;
    }

    /**
     * Queues the bean and posts one dispatch message for each accepted bean, so each received gift
     * leads to one dispatchNextGift call on the main thread. Null beans are ignored.
     */
    public synchronized void receiveChipGift(ChipGiftBean chipGiftBean) {
        if (chipGiftBean == null) {
            return;
        }
        LogManager.getInstance().d("chipgift---receiveChipGift:" + chipGiftBean);
        chipQueue.add(chipGiftBean);
        handler.sendEmptyMessage(MSG_CHIP_GIFT_ANIMATION);
    }

    /**
     * Takes one bean off the head of the queue. If the bean is within the daily limits, it is
     * posted with a random delay to be shown; otherwise it is dropped. When the queue is empty,
     * the poll does nothing. The counts grow only when an open succeeds, so the check limits gifts
     * by how many were already opened today.
     */
    private synchronized void dispatchNextGift() {
        ChipGiftBean chipGiftBean = chipQueue.peek();
        if (chipGiftBean != null && !isBeyondLimit(chipGiftBean)) {
            LogManager.getInstance().d("chipgift---checkChipGiftBeyondLimit--Not Beyond Limit");
            chipQueue.poll();
            long randomDelay = randomDelay(chipGiftBean);
            Message message = Message.obtain();
            message.what = MSG_CHIP_GIFT_ANIMATION_NEXT;
            message.obj = chipGiftBean;
            handler.sendMessageDelayed(message, randomDelay);
        } else {
            LogManager.getInstance().d("chipgift---checkChipGiftBeyondLimit-- Beyond Limit Pop");
            chipQueue.poll();
        }
    }

    /**
     * Drops the queued beans and every pending handler message, including delayed gifts and the
     * repeating red packet tick.
     */
    private void clearPending() {
        if (chipQueue != null) {
            chipQueue.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Wipes the stored counts. isBeyondLimit calls it when the stored date is not today.
     */
    private void clearRecords() {
        PreferenceManagerLite.remove(preferenceKey);
    }

    /**
     * Adds one successful open of this bean to today's counts, stored as JSON under preferenceKey.
     * The record holds a date and, for each appid, a total plus counts per anchor uid and per room
     * id. For example, a first open of appid A with uid U in room R stores A with total 1, uids
     * U:1 and roomids R:1; a second identical open makes all three counts 2. An unreadable stored
     * value is treated as no record.
     */
    private void saveRecord(ChipGiftBean serverChipGiftBean) {
        String localChipGiftRecordJson = PreferenceManagerLite.getString(preferenceKey);
        ChipGiftRecordList localChipGiftRecord = null;
        if (!TextUtils.isEmpty(localChipGiftRecordJson)) {
            try {
                localChipGiftRecord = JSONUtils.fromJson(ChipGiftRecordList.class, localChipGiftRecordJson);
            } catch (Exception e) {
            }
        }
        // A new record, or one with no chips map: the date is set to today and this appid starts
        // with every count at 1.
        if (localChipGiftRecord == null || localChipGiftRecord.chips == null) {
            if (localChipGiftRecord == null) {
                localChipGiftRecord = new ChipGiftRecordList();
            }
            localChipGiftRecord.date = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            if (localChipGiftRecord.chips == null) {
                localChipGiftRecord.chips = new HashMap<>();
            }
            ChipGiftRecordBean chipGiftRecordBean = new ChipGiftRecordBean();
            localChipGiftRecord.chips.put(serverChipGiftBean.appid, chipGiftRecordBean);
            chipGiftRecordBean.total += 1;
            chipGiftRecordBean.uids = new HashMap<>();
            chipGiftRecordBean.uids.put(serverChipGiftBean.uid, 1);
            chipGiftRecordBean.roomids = new HashMap<>();
            chipGiftRecordBean.roomids.put(serverChipGiftBean.roomid, 1);
        } else if (localChipGiftRecord.chips.containsKey(serverChipGiftBean.appid)) {
            ChipGiftRecordBean chipGiftRecordBean = localChipGiftRecord.chips.get(serverChipGiftBean.appid);
            if (chipGiftRecordBean != null) {
                chipGiftRecordBean.total += 1;
                if (chipGiftRecordBean.uids == null) {
                    chipGiftRecordBean.uids = new HashMap<>();
                }
                if (chipGiftRecordBean.uids.containsKey(serverChipGiftBean.uid)) {
                    int count = chipGiftRecordBean.uids.get(serverChipGiftBean.uid) + 1;
                    chipGiftRecordBean.uids.put(serverChipGiftBean.uid, count);
                } else {
                    chipGiftRecordBean.uids.put(serverChipGiftBean.uid, 1);
                }
                if (chipGiftRecordBean.roomids == null) {
                    chipGiftRecordBean.roomids = new HashMap<>();
                }
                if (chipGiftRecordBean.roomids.containsKey(serverChipGiftBean.roomid)) {
                    int count = chipGiftRecordBean.roomids.get(serverChipGiftBean.roomid) + 1;
                    chipGiftRecordBean.roomids.put(serverChipGiftBean.roomid, count);
                } else {
                    chipGiftRecordBean.roomids.put(serverChipGiftBean.roomid, 1);
                }
            }
        } else {
            ChipGiftRecordBean chipGiftRecordBean = new ChipGiftRecordBean();
            localChipGiftRecord.chips.put(serverChipGiftBean.appid, chipGiftRecordBean);
            chipGiftRecordBean.total += 1;
            chipGiftRecordBean.uids = new HashMap<>();
            chipGiftRecordBean.uids.put(serverChipGiftBean.uid, 1);
            chipGiftRecordBean.roomids = new HashMap<>();
            chipGiftRecordBean.roomids.put(serverChipGiftBean.roomid, 1);
        }
        // The whole record is written back, replacing the old value.
        Gson gson = new GsonBuilder().create();
        String jsonStr = gson.toJson(localChipGiftRecord);
        LivingLog.logDebug("jdoe", "save json :" + jsonStr);
        PreferenceManagerLite.setString(preferenceKey, jsonStr);
    }

    /**
     * Decides from the stored counts whether this gift may no longer be shown today. The answer is
     * false without a login token, with no stored record, with a null bean or on any parse error.
     * A record from another day is wiped and also gives false. Otherwise the answer is true once
     * the appid total reaches daily_get_total, the count for this anchor uid reaches
     * daily_get_anchor_total, or the count for this room reaches daily_get_room_total. For
     * example, daily_get_total 3 with a stored total of 3 gives true.
     */
    private boolean isBeyondLimit(ChipGiftBean serverChipGiftBean) {
        String appid = "";
        if (!UserUtilsLite.hasToken()) {
            return false;
        }
        if (serverChipGiftBean != null) {
            appid = serverChipGiftBean.appid;
            String date = TimeUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
            LogManager.getInstance().d("chipgift---isBeyondLimit-date-" + date);
            LogManager.getInstance().d("chipgift---isBeyondLimit-serverChipGiftBean-" + serverChipGiftBean);
            String localChipGiftRecordJson = PreferenceManagerLite.getString(preferenceKey);
            LogManager.getInstance().d("chipgift---isBeyondLimit-localChipGiftRecordJson-" + localChipGiftRecordJson);
            if (TextUtils.isEmpty(localChipGiftRecordJson)) {
                LivingLog.logDebug("jdoe", "No Beyond  Cache is empty");
                LogManager.getInstance().d("chipgift---isBeyondLimit-No Beyond  Cache is empty");
                return false;
            }
            try {
                ChipGiftRecordList chipGiftRecordList = JSONUtils.fromJson(ChipGiftRecordList.class, localChipGiftRecordJson);
                if (chipGiftRecordList != null) {
                    // The date is compared as yyyyMMdd text in local time, so the counts restart
                    // at the first check after the day changes.
                    if (!TextUtils.equals(date, chipGiftRecordList.date)) {
                        LivingLog.logDebug("jdoe", "No Beyond  Date is Change,Clear Cache");
                        LogManager.getInstance().d("chipgift---isBeyondLimit-No Beyond  Date is Change,Clear Cache");
                        clearRecords();
                        return false;
                    }
                    HashMap<String, ChipGiftRecordBean> chips = chipGiftRecordList.chips;
                    // An appid that has not been opened today is always within limits.
                    if (chips != null && chips.containsKey(appid)) {
                        ChipGiftRecordBean chipGiftRecordBean = chips.get(appid);
                        if (chipGiftRecordBean == null) {
                            return false;
                        }
                        if (chipGiftRecordBean.total >= serverChipGiftBean.daily_get_total) {
                            LivingLog.logDebug("jdoe", "Beyond total Limit");
                            LogManager.getInstance().d("chipgift---isBeyondLimit-Beyond total Limit");
                            return true;
                        }
                        HashMap<String, Integer> uids = chipGiftRecordBean.uids;
                        // A uid or room with no count yet does not block the gift. Only the counts
                        // that exist are compared.
                        if (uids != null && uids.containsKey(serverChipGiftBean.uid)) {
                            int count = uids.get(serverChipGiftBean.uid);
                            if (count >= serverChipGiftBean.daily_get_anchor_total) {
                                LivingLog.logDebug("jdoe", "Beyond uid Limit");
                                LogManager.getInstance().d("chipgift---isBeyondLimit-Beyond uid Limit");
                                return true;
                            }

                        }
                        HashMap<String, Integer> roomids = chipGiftRecordBean.roomids;
                        if (roomids != null && roomids.containsKey(serverChipGiftBean.roomid)) {
                            int count = roomids.get(serverChipGiftBean.roomid);
                            if (count >= serverChipGiftBean.daily_get_room_total) {
                                LivingLog.logDebug("jdoe", "Beyond roomid Limit");
                                LogManager.getInstance().d("chipgift---isBeyondLimit-Beyond roomid Limit");
                                return true;
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Clears the stop flag, so gifts whose delay runs out later are shown again. Nothing dropped
     * while stopped is replayed.
     */
    public void startAnimations() {
        animationStopped = false;
    }

    /**
     * Only sets the flag. Icons already on screen keep moving, and the red packet loop keeps
     * ticking without showing packets.
     */
    public void pauseAnimation() {
        animationStopped = true;
    }

    /** The page goes away for a while: no new animations, and the running ones are taken down. */
    public void suspendAnimation() {
        pauseAnimation();
        clearAnimations();
    }

    /**
     * Builds one gift icon: a RelativeLayout wrapper sized in dp from the bean, holding the image
     * and a hidden spinner. The wrapper is added at once. Its path animation starts only after the
     * icon image has loaded, or after the fallback image is set when loading fails. Nothing is
     * built when the bean is null, has no icon address, or canShow returns false.
     */
    public void prepareAnimation(final ChipGiftBean serverChipGiftBean) {
        LogManager.getInstance().d("chipgift---prepareAnimation--start");
        if (serverChipGiftBean == null || TextUtils.isEmpty(serverChipGiftBean.chip_icon) || !canShow()) {
            return;
        }
        final RelativeLayout layout = new RelativeLayout(getContext());
        if (iconLayoutParams == null) {
            iconLayoutParams = new ViewGroup.LayoutParams(DisplayUtils.dip2px(serverChipGiftBean.chip_icon_width), DisplayUtils.dip2px(serverChipGiftBean.chip_icon_height));
        } else {
            iconLayoutParams.width = DisplayUtils.dip2px(serverChipGiftBean.chip_icon_width);
            iconLayoutParams.height = DisplayUtils.dip2px(serverChipGiftBean.chip_icon_height);
        }
        layout.setLayoutParams(iconLayoutParams);
        final SimpleDraweeView giftView = new SimpleDraweeView(getContext());
        giftView.setLayoutParams(iconLayoutParams);
        layout.addView(giftView);

        ProgressBar progressBar = new ProgressBar(getContext());
        Drawable drawable = getResources().getDrawable(R.drawable.kt);
        progressBar.setIndeterminateDrawable(drawable);
        // The spinner params are shared as well; adding the same centering rule again leaves them
        // unchanged.
        if (progressLayoutParams == null) {
            progressLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setVisibility(INVISIBLE);
        layout.addView(progressBar, progressLayoutParams);

        // The wrapper is added before its animation exists. Until doAnimation sets a translation,
        // the FrameLayout places it at its top left corner.
        addView(layout);
        layout.setTag(serverChipGiftBean);
        layout.setOnClickListener(clickListener);
        // Records where the finger went down, as a fraction of the screen rounded to three
        // decimals; for example, rawX 540 on a 1080 px wide screen gives 0.5. Returning false
        // leaves the event to the view, so the click listener still fires.
        layout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float pointX = rawX / DisplayUtils.getScreenWidth();
                        float pointY = rawY / DisplayUtils.getScreenHeight();
                        float x = Math.round(pointX * 1000) / 1000f;
                        float y = Math.round(pointY * 1000) / 1000f;
                        clickListener.setTouchPoint(x, y);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;

                }
                return false;
            }
        });
        // Both outcomes lead to doAnimation, so a failed download still shows the gift with a
        // built-in image.
        FrescoImageLoader.getInstance().loadImage(giftView, serverChipGiftBean.chip_icon, new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                LogManager.getInstance().d("chipgift---download-icon success");
                doAnimation(layout, serverChipGiftBean);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                LogManager.getInstance().d("chipgift---download-icon  failure:" + throwable);
                FrescoImageLoader.getInstance().loadResourceImage(giftView, R.drawable.b7w);
                doAnimation(layout, serverChipGiftBean);
            }

        }, "gift");
    }

    /**
     * Posts the open request for one tapped gift. The data object of the reply is parsed into
     * ChipGiftOpenBean; on success the listener is told first, and then saveRecord counts the
     * open. A reply without data, one that cannot be parsed, or an exception thrown after parsing
     * ends in onOpenFailed with -1 and an empty message. An HTTP or server failure passes its
     * errno and message through.
     */
    public void requestOpen(final ChipGiftBean chipGiftBean, final ChipGiftOpenListener openListener) {
        LogManager.getInstance().d("chipgift---requestChipGiftOpen--start");
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (json != null) {
                    JSONObject dataObject = json.optJSONObject("data");
                    if (dataObject != null) {
                        LogManager.getInstance().d("chipgift---requestChipGiftOpen--onResponse-" + dataObject.toString());
                        try {
                            ChipGiftOpenBean chipGiftOpenBean = JSONUtils.fromJson(ChipGiftOpenBean.class, dataObject.toString());
                            if (chipGiftOpenBean != null) {
                                if (openListener != null) {
                                    openListener.onOpenSuccess(chipGiftOpenBean);
                                }
                                saveRecord(chipGiftBean);
                                return;
                            }
                        } catch (Exception e) {
                            // Do Nothing
                        }

                    }
                }
                if (openListener != null) {
                    openListener.onOpenFailed(-1, "");
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject json) {
                LogManager.getInstance().d("chipgift---requestChipGiftOpen--onFailure--errno:" + errno + ",msg=" + errmsg);
                if (openListener != null) {
                    openListener.onOpenFailed(errno, errmsg);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.CHIP_GIFT_OPEN, params);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("appid", chipGiftBean.appid);
        request.addSecurityPostParameter("anchor_uid", chipGiftBean.uid);
        request.addSecurityPostParameter("roomid", chipGiftBean.roomid);
        request.addSecurityPostParameter("ts_id", chipGiftBean.ts_id);
        // dcsn is the current uid, the anchor uid and the current time in ms, joined as text.
        request.addSecurityPostParameter("dcsn", UserUtilsLite.getUid() + chipGiftBean.uid + System.currentTimeMillis());
        // The touch point and icon size are the screen fractions the click listener stored on the
        // bean.
        request.addSecurityPostParameter("point_x", chipGiftBean.touchPointX);
        request.addSecurityPostParameter("point_y", chipGiftBean.touchPointY);
        request.addSecurityPostParameter("icon_width_ratio", chipGiftBean.iconWidth);
        request.addSecurityPostParameter("icon_height_ratio", chipGiftBean.iconHeight);
        HttpClient.addRequest(request);
    }

    /**
     * Moves a gift icon along the bean's path: from start to pause, a wait of pause_duration, then
     * from pause to end. Each point is an x,y pair of screen fractions, and the icon is centered
     * on it by subtracting half its size. For example, on a 1080 by 1920 screen, a 150 by 150 icon
     * with start 0.5,0 begins at translation 465, -75. A point without two numbers throws inside
     * the try, so only a log line is written and no set is started.
     */
    private synchronized void doAnimation(final View view, final ChipGiftBean serverChipGiftBean) {
        if (view == null || serverChipGiftBean == null || serverChipGiftBean.animation == null) {
            return;
        }
        LogManager.getInstance().d("chipgift---doAnimation start");
        final ChipGiftAnimation animation = serverChipGiftBean.animation;
        String startAnim = animation.start;
        final String[] startPoints = startAnim.split(",");
        String pauseAnim = animation.pause;
        final String[] pausePoints = pauseAnim.split(",");
        String endAnim = animation.end;
        final String[] endPoints = endAnim.split(",");
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        }
        try {
            float startXRate = Float.parseFloat(startPoints[0]);
            float startYRate = Float.parseFloat(startPoints[1]);
            int startX = (int) (DisplayUtils.getScreenWidth() * startXRate) - width / 2;
            int startY = (int) (DisplayUtils.getScreenHeight() * startYRate) - height / 2;
            float pauseXRate = Float.parseFloat(pausePoints[0]);
            float pauseYRate = Float.parseFloat(pausePoints[1]);
            int pauseX = (int) (DisplayUtils.getScreenWidth() * pauseXRate) - width / 2;
            int pauseY = (int) (DisplayUtils.getScreenHeight() * pauseYRate) - height / 2;
            float endXRate = Float.parseFloat(endPoints[0]);
            float endYRate = Float.parseFloat(endPoints[1]);
            int endX = (int) (DisplayUtils.getScreenWidth() * endXRate) - width / 2;
            int endY = (int) (DisplayUtils.getScreenHeight() * endYRate) - height / 2;
            // The bean gives durations in seconds; 1.5 becomes 1500 ms, and fractions of a
            // millisecond are dropped by the cast.
            long startDuration = (long) (animation.start_duration * 1000);
            long pauseDuration = (long) (animation.pause_duration * 1000);
            long endDuration = (long) (animation.end_duration * 1000);
            AnimatorSet startAnimatorSet = new AnimatorSet();
            ObjectAnimator startTransX = ObjectAnimator.ofFloat(view, "translationX", startX, pauseX);
            ObjectAnimator startTransY = ObjectAnimator.ofFloat(view, "translationY", startY, pauseY);
            startAnimatorSet.setDuration(startDuration);
            startAnimatorSet.playTogether(startTransX, startTransY);

            AnimatorSet endAnimatorSet = new AnimatorSet();
            ObjectAnimator endTransX = ObjectAnimator.ofFloat(view, "translationX", pauseX, endX);
            ObjectAnimator endTransY = ObjectAnimator.ofFloat(view, "translationY", pauseY, endY);
            endAnimatorSet.setDuration(endDuration);
            // The start delay on the end segment is what holds the icon at the pause point between
            // the two moves.
            endAnimatorSet.setStartDelay(pauseDuration);
            endAnimatorSet.playTogether(endTransX, endTransY);

            AnimatorSet set = new AnimatorSet();
            // End runs after start, so the whole path takes start_duration plus pause_duration
            // plus end_duration.
            set.play(endAnimatorSet).after(startAnimatorSet);
            set.start();
            // Stored so a click can pause or resume this set and clearAnimations can cancel it.
            animatorSets.put(view.hashCode(), set);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.GONE);
                    view.clearAnimation();
                    removeView(view);
                    animatorSets.remove(view.hashCode());
                    LogManager.getInstance().d("chipgift---doAnimation end");
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } catch (Exception e) {
            LogManager.getInstance().d("chipgift---catch exception: " + e + "start: " + startAnim + " pause: " + pauseAnim + " end: " + endAnim);
        }
    }

    /**
     * Shrinks an opened icon to a tenth of its size over 2 seconds while moving it to the anchor
     * view, then removes it. The view's current screen location is used as the start translation.
     * endX centers the icon over the anchor, and endY subtracts the icon's full height, so its
     * bottom edge ends at the anchor's vertical center. For example, an anchor at 900, 1800 sized
     * 100 by 100 with a 150 by 150 icon gives endX 875 and endY 1700. Integer division drops any
     * half pixel.
     */
    private void flyToAnchor(final View view) {
        if (view != null && !detached) {
            int[] originLoc = new int[2];
            view.getLocationOnScreen(originLoc);
            final int[] targetLoc = new int[2];
            anchorView.getLocationOnScreen(targetLoc);
            float startX = originLoc[0];
            float startY = originLoc[1];
            ViewGroup.LayoutParams layoutParams = anchorView.getLayoutParams();
            float endX = targetLoc[0] + layoutParams.width / 2 - view.getLayoutParams().width / 2;
            float endY = targetLoc[1] + layoutParams.height / 2 - view.getLayoutParams().height;
            AnimatorSet anim = new AnimatorSet();
            ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", startX, endX);
            ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", startY, endY);
            ObjectAnimator transScX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.1f);
            ObjectAnimator transScY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.1f);
            anim.setDuration(2000);
            anim.playTogether(transX, transY, transScX, transScY);
            // This set is not put into animatorSets, so clearAnimations does not cancel it;
            // removeAllViews still takes the icon off.
            anim.start();
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    view.clearAnimation();
                    removeView(view);
                    animatorSets.remove(view.hashCode());
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    private long randomDelay(ChipGiftBean serverChipGiftBean) {
        // The random seconds are multiplied by 1000 before the cast to long, so fractions of a
        // second are kept. For example, delay_min 1 and delay_max 3 with a random value of 0.9
        // gives 2.8, which becomes 2800 ms.
        return (long) ((serverChipGiftBean.delay_min + (serverChipGiftBean.delay_max - serverChipGiftBean.delay_min) * Math.random()) * 1000);
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // One queue check for each received gift.
            case MSG_CHIP_GIFT_ANIMATION: {
                dispatchNextGift();
                break;
            }
            // The delay is over. The gift is shown unless animations are stopped, in which case it
            // is dropped for good.
            case MSG_CHIP_GIFT_ANIMATION_NEXT: {
                if (msg.obj != null) {
                    final ChipGiftBean serverChipGiftBean = (ChipGiftBean) msg.obj;
                    LivingLog.logDebug("jdoe", "MSG_CHIP_GIFT_ANIMATION---isStopAnim:" + animationStopped);
                    if (!animationStopped) {
                        prepareAnimation(serverChipGiftBean);
                    }
                }
                break;
            }
            // One red packet tick. Other queued ticks are removed, and a packet is shown unless
            // animations are stopped. A new message with the same info is then posted for 3000 ms
            // later, because the message being handled cannot be sent again. Packets therefore
            // keep coming every 3 seconds until endShareRedPacket or clearPending removes the
            // messages, and the loop keeps ticking even while animations are stopped.
            case MSG_CHIP_SHARE_RED_PACKET: {
                handler.removeMessages(MSG_CHIP_SHARE_RED_PACKET);
                LivingLog.logDebug("jdoe", "MSG_CHIP_SHARE_RED_PACKET---isStopAnim:" + animationStopped);
                if (!animationStopped) {
                    if (msg.obj != null && (msg.obj instanceof RenqiRedPacketInfo)) {
                        final ChipGiftBean serverChipGiftBean = ShareRedPacketHelper.createGiftBean((RenqiRedPacketInfo) msg.obj);
                        prepareRedPacket(serverChipGiftBean);
                    }
                }
                Message message = Message.obtain();
                message.obj = msg.obj;
                message.what = msg.what;
                handler.sendMessageDelayed(message, 3000);
                break;
            }
            default: {

                break;
            }
        }
    }

    /**
     * Starts or restarts the red packet loop with new info. Removing earlier ticks first keeps a
     * single loop running, and the first packet is shown at once.
     */
    public void shareRedPacket(RenqiRedPacketInfo renqiRedPacketInfo) {
        handler.removeMessages(MSG_CHIP_SHARE_RED_PACKET);
        Message message = Message.obtain();
        message.what = MSG_CHIP_SHARE_RED_PACKET;
        message.obj = renqiRedPacketInfo;
        handler.sendMessage(message);
    }

    /**
     * Stops the loop and takes every red packet view off the screen. Gift icons are left alone.
     */
    public void endShareRedPacket() {
        LivingLog.logDebug("ChipGiftAnimationContainer", "shareRedPacketEnd");
        handler.removeMessages(MSG_CHIP_SHARE_RED_PACKET);
        cancelRedPackets();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the flag is reset; the permission listener that release cleared is not restored.
        detached = false;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is set first, so open callbacks that arrive after detach see it.
        detached = true;
        release();
    }

    /**
     * Drops pending work first, so no delayed gift is built after the views are removed.
     */
    public void clear() {
        clearPending();
        clearAnimations();
    }


    /**
     * Removes all children, gift icons and red packets alike, then cancels every stored set. The
     * sets are copied to a list first, because each cancel runs onAnimationEnd, which removes its
     * entry from animatorSets and would shift the indices during the loop. Exceptions are
     * swallowed.
     */
    public void clearAnimations() {
        try {
            removeAllViews();
            List<AnimatorSet> animatorList = new ArrayList<>();
            AnimatorSet animatorSet;
            if (animatorSets != null) {
                for (int index = 0; index < animatorSets.size(); index++) {
                    animatorSet = animatorSets.valueAt(index);
                    if (animatorSet != null) {
                        animatorList.add(animatorSet);
                    }
                }
                for (int index = 0; index < animatorList.size(); index++) {
                    animatorSet = animatorList.get(index);
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                }
                animatorList.clear();
                animatorSets.clear();
            }
        } catch (Exception e) {

        }

    }


    /**
     * The anchor and room ids are passed on to the result dialog and web page opened from a tap.
     */
    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }


    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }


    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    private ChipRedPacketClickListener redPacketClickListener;

    /**
     * Told of taps on a red packet, with the info that started the loop.
     */
    public interface ChipRedPacketClickListener {
        void onRedPacketClick(RenqiRedPacketInfo renqiRedPacketInfo);
    }

    public void setRedPacketClickListener(ChipRedPacketClickListener redPacketClickListener) {
        this.redPacketClickListener = redPacketClickListener;
    }

    /**
     * Builds one red packet view, 40 by 48 dp, tagged with its bean so cancelRedPackets can find
     * it. Taps go to redPacketClickListener after a 400 ms throttle, which passes the first tap
     * and drops others within the next 400 ms. Nothing happens if the context is no longer valid
     * or no listener is set. The path starts once the local image has loaded or failed.
     */
    public void prepareRedPacket(ChipGiftBean serverChipGiftBean) {
        if (serverChipGiftBean == null || !canShow()) {
            return;
        }
        final ChipGiftBean finalServerChipGiftBean = serverChipGiftBean;
        final SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtils.dip2px(40),
                DisplayUtils.dip2px(48));
        simpleDraweeView.setLayoutParams(layoutParams);
        addView(simpleDraweeView);
        simpleDraweeView.setTag(serverChipGiftBean);
        RxUtils.clicks(simpleDraweeView).throttleFirst(400L, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                if (simpleDraweeView != null) {
                    if (Utils.isContextInvalid(simpleDraweeView.getContext())) {
                        return;
                    }
                    if (redPacketClickListener == null) {
                        return;
                    }
                    redPacketClickListener.onRedPacketClick(finalServerChipGiftBean.renqiRedPacketInfo);
                }
            }
        });
        FrescoImageLoader.getInstance().loadImage(simpleDraweeView, FrescoImageLoader.getResourceUri(R.drawable.cch),
                new BaseControllerListener() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        doRedPacketAnimation(simpleDraweeView, finalServerChipGiftBean);
                    }

                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        doRedPacketAnimation(simpleDraweeView, finalServerChipGiftBean);
                    }
                }, "gift");
    }

    /**
     * The same start, pause, end path as doAnimation, for red packet views. For a packet from
     * ShareRedPacketHelper with x 0.5 on a 1080 px screen and a 120 px wide view, x stays at 480.
     * The packet enters half above the top edge and ends centered on the bottom edge. Its set is
     * stored in animatorSets so clearAnimations and cancelRedPackets can cancel it.
     */
    private void doRedPacketAnimation(final SimpleDraweeView simpleDraweeView,
                                      final ChipGiftBean serverChipGiftBean) {
        if (simpleDraweeView == null || serverChipGiftBean == null || serverChipGiftBean.animation == null) {
            return;
        }
        LogManager.getInstance().d("chip_red_packet_doAnimation start");
        final ChipGiftAnimation animation = serverChipGiftBean.animation;
        String startAnim = animation.start;
        final String[] startPoints = startAnim.split(",");
        String pauseAnim = animation.pause;
        final String[] pausePoints = pauseAnim.split(",");
        String endAnim = animation.end;
        final String[] endPoints = endAnim.split(",");
        int width = 0;
        int height = 0;
        ViewGroup.LayoutParams layoutParams = simpleDraweeView.getLayoutParams();
        if (layoutParams != null) {
            width = layoutParams.width;
            height = layoutParams.height;
        }
        try {
            float startXRate = Float.parseFloat(startPoints[0]);
            float startYRate = Float.parseFloat(startPoints[1]);
            int startX = (int) (DisplayUtils.getScreenWidth() * startXRate) - width / 2;
            int startY = (int) (DisplayUtils.getScreenHeight() * startYRate) - height / 2;
            float pauseXRate = Float.parseFloat(pausePoints[0]);
            float pauseYRate = Float.parseFloat(pausePoints[1]);
            int pauseX = (int) (DisplayUtils.getScreenWidth() * pauseXRate) - width / 2;
            int pauseY = (int) (DisplayUtils.getScreenHeight() * pauseYRate) - height / 2;
            float endXRate = Float.parseFloat(endPoints[0]);
            float endYRate = Float.parseFloat(endPoints[1]);
            int endX = (int) (DisplayUtils.getScreenWidth() * endXRate) - width / 2;
            int endY = (int) (DisplayUtils.getScreenHeight() * endYRate) - height / 2;
            long startDuration = (long) (animation.start_duration * 1000);
            long pauseDuration = (long) (animation.pause_duration * 1000);
            long endDuration = (long) (animation.end_duration * 1000);
            AnimatorSet startAnimatorSet = new AnimatorSet();
            ObjectAnimator startTransX = ObjectAnimator.ofFloat(simpleDraweeView, "translationX", startX, pauseX);
            ObjectAnimator startTransY = ObjectAnimator.ofFloat(simpleDraweeView, "translationY", startY, pauseY);
            startAnimatorSet.setDuration(startDuration);
            startAnimatorSet.playTogether(startTransX, startTransY);

            AnimatorSet endAnimatorSet = new AnimatorSet();
            ObjectAnimator endTransX = ObjectAnimator.ofFloat(simpleDraweeView, "translationX", pauseX, endX);
            ObjectAnimator endTransY = ObjectAnimator.ofFloat(simpleDraweeView, "translationY", pauseY, endY);
            endAnimatorSet.setDuration(endDuration);
            endAnimatorSet.setStartDelay(pauseDuration);
            endAnimatorSet.playTogether(endTransX, endTransY);

            AnimatorSet set = new AnimatorSet();
            set.play(endAnimatorSet).after(startAnimatorSet);
            set.start();
            animatorSets.put(simpleDraweeView.hashCode(), set);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    simpleDraweeView.setVisibility(View.GONE);
                    simpleDraweeView.clearAnimation();
                    removeView(simpleDraweeView);
                    animatorSets.remove(simpleDraweeView.hashCode());
                    LogManager.getInstance().d("chip_red_packet_doAnimation end");
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } catch (Exception e) {
            LogManager.getInstance().d("chip_red_packet---doAnimation exception" + e.getMessage());
        }
    }

    /**
     * Only views whose tag is a bean with isRedPacket true are taken. They and their sets are
     * collected first; then the views are removed and the sets cancelled. Removing views while
     * looping over the children would shift the child indices. Exceptions are swallowed.
     */
    private void cancelRedPackets() {
        try {
            List<View> list = new ArrayList<>();
            List<AnimatorSet> animatorList = new ArrayList<>();
            View removeView;
            ChipGiftBean giftBean;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                removeView = getChildAt(i);
                if (removeView != null) {
                    if (removeView.getTag() instanceof ChipGiftBean) {
                        giftBean = (ChipGiftBean) removeView.getTag();
                        if (giftBean != null) {
                            if (giftBean.isRedPacket) {
                                list.add(removeView);
                                removeView.clearAnimation();
                                if (animatorSets != null) {
                                    // get returns null for a view with no stored set; such nulls
                                    // are skipped when cancelling.
                                    animatorList.add(animatorSets.get(removeView.hashCode()));
                                }
                            }
                        }
                    }
                }
            }
            for (int index = 0; index < list.size(); index++) {
                removeView = list.get(index);
                removeView(removeView);
            }
            list.clear();
            AnimatorSet animatorSet;
            for (int index = 0; index < animatorList.size(); index++) {
                animatorSet = animatorList.get(index);
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
            }
            animatorList.clear();
        } catch (Exception e) {

        }
    }

    /**
     * Builds the bean for one red packet falling straight down. Its x is fixed, and y goes from
     * the top edge at 0 to a pause point between 0.4 and 0.7 of the height, then to the bottom at
     * 1.0.
     */
    static class ShareRedPacketHelper {
        /**
         * Static, so it is shared by every container in the process. It starts at 0.
         */
        private static float lastRatio;

        static ChipGiftBean createGiftBean(RenqiRedPacketInfo renqiRedPacketInfo) {
            Random random = new Random();
            ChipGiftBean bean = new ChipGiftBean();
            ChipGiftAnimation animation = new ChipGiftAnimation();
            float ratio;
            // x is one of 0.2, 0.3 up to 0.8, and must differ from the previous packet's x by more
            // than 0.15, which means at least two steps. For example, after 0.5 only 0.2, 0.3, 0.7
            // or 0.8 can be chosen. Any value passes on the first call, since lastRatio starts at
            // 0.
            do {
                ratio = 1.0f * (2 + random.nextInt(7)) / 10;
            } while (Math.abs(ratio - lastRatio) <= 0.15f);
            lastRatio = ratio;
            // pauseRatio is one of 0.4, 0.5, 0.6 or 0.7.
            float pauseRatio = 1.0f * (4 + random.nextInt(4)) / 10;
            animation.start = ratio + "," + 0.0f;
            animation.pause = ratio + "," + pauseRatio;
            animation.end = ratio + "," + 1.0f;
            // Two seconds down to the pause point, a 1.5 s hold, then two seconds to the bottom:
            // 5.5 s in all.
            animation.start_duration = 2;
            animation.end_duration = 2;
            animation.pause_duration = 1.5f;

            bean.animation = animation;
            bean.isRedPacket = true;
            bean.renqiRedPacketInfo = renqiRedPacketInfo;
            return bean;
        }
    }


}
