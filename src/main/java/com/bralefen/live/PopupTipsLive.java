/*
 * Runs a queue of one-time guide tips for a live or audio room's toolbar and bottom buttons, one
 * popup at a time, driven by WeakHandler messages. enqueueTips adds a tip for each present anchor
 * whose preference counter is still zero. start sends WHAT_START_NEXT_TIP, which takes the next
 * tip, shows it with a bobbing animation if its anchor is visible, and schedules
 * WHAT_DISMISS_CURRENT_TIP five seconds later. That step waits two seconds before the next tip, or
 * calls listener.onTipsFinished when the queue is empty. A separate WHAT_DELAY_TIP path shows a
 * single tip carried in a message.
 */
package com.bralefen.live;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.view.IndicatorLayout;
import com.ixvavan.kuaiya.R;

import java.util.LinkedList;

public class PopupTipsLive implements WeakHandler.IHandler {

    private WeakHandler handler = new WeakHandler(this);
    /**
     * Tips are polled from the head, so they show in the order enqueueTips adds them.
     */
    private LinkedList<LiveTip> tipQueue = new LinkedList<>();
    private Activity activity;
    private PopupWindow popupWindow = null;
    private IndicatorLayout layout = null;
    private TextView textView = null;
    /**
     * Only ever set to true in this class, so after pause this instance shows no further queued
     * tips.
     */
    private boolean paused = false;
    /**
     * Optional; with no listener, toolbar tips and delayed tips are allowed and the end of the
     * queue goes unreported.
     */
    public OnPopTipsLiveListener listener;
    private TranslateAnimation animation;

    private static final String liveToolBarText1 = StringUtils.getString(R.string.live_tip_tool_bar_1);
    private static final String liveToolBarText2 = StringUtils.getString(R.string.live_tip_tool_bar_2);
    private static final String liveMoreText1 = StringUtils.getString(R.string.live_tip_bottom_more_1);
    private static final String liveMoreText2 = StringUtils.getString(R.string.live_tip_bottom_more_2);
    private static final String liveRecordText = StringUtils.getString(R.string.live_tip_bottom_record);
    private static final String livePkText = StringUtils.getString(R.string.live_tip_bottom_pk);
    private static final String liveTaskText = StringUtils.getString(R.string.live_tip_bottom_task);
    private static final String liveExternalGiftSequenceText = StringUtils.getString(R.string.live_tip_external_gift_sequence);

    private static final String audioToolBarText1 = StringUtils.getString(R.string.audio_tip_tool_bar_1);
    private static final String audioToolBarText2 = StringUtils.getString(R.string.audio_tip_tool_bar_2);
    private static final String audioMoreText1 = StringUtils.getString(R.string.audio_tip_bottom_more_1);
    private static final String audioMoreText2 = StringUtils.getString(R.string.audio_tip_bottom_more_2);
    private static final String audioPkText = StringUtils.getString(R.string.audio_tip_bottom_pk);
    private static final String audioTaskText = StringUtils.getString(R.string.audio_tip_bottom_task);

    public PopupTipsLive(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read-modify-write of a per-key counter in preferences; shouldShow treats any count of one or
     * more as already shown.
     */
    private void incrementShownCount(String key) {
        int count = PreferenceManagerLite.getInt(key, 0);
        PreferenceManagerLite.setInt(key, count + 1);
    }

    /**
     * A key passes only while its stored count is 0, so a tip is queued again only until its show
     * has run once.
     */
    private boolean shouldShow(String key) {
        int count = PreferenceManagerLite.getInt(key, 0);
        return count < 1;
    }

    /**
     * Inflates the bubble with the activity's inflater and builds the popup, each once; this
     * window accepts outside touches.
     */
    private void ensureViews() {
        if (activity == null) {
            return;
        }
        if (layout == null) {
            layout = (IndicatorLayout) activity.getLayoutInflater().inflate(com.qihoo.qchatkit.R.layout.live_popup_tips, null, false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);
        }
        if (popupWindow == null) {
            textView = (TextView) layout.findViewById(com.qihoo.qchatkit.R.id.textview);
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    /**
     * True when no listener is set, otherwise the listener decides; only the delayed-tip path
     * asks.
     */
    private boolean allowShow() {
        return (listener != null) ? listener.canShow() : true;
    }

    private void startAnimation() {
        // Moves the bubble up by 8% of its own height and back. At 800 ms a pass, repeat count 5
        // in reverse mode gives six passes, 4800 ms, which ends just before the 5000 ms dismiss.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.080f);
        animation.setInterpolator(new AccelerateInterpolator(8.0f));
        animation.setDuration(800);
        animation.setRepeatCount(5);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Clearing first restarts the bob for each new tip instead of leaving an earlier run in
        // place.
        layout.clearAnimation();
        layout.startAnimation(animation);
    }

    /**
     * Base for one queued tip: an anchor, a show step that sets text, arrow and position and bumps
     * the counter, and a visibility test that decides whether the queue skips it. Only the
     * delayed-tip path reads duration.
     */
    abstract class LiveTip {
        View anchor;
        long duration;

        LiveTip(View anchor) {
            this.anchor = anchor;
        }

        /**
         * A missing anchor, or one that is not VISIBLE, makes the queue skip the tip without
         * counting it as shown.
         */
        boolean isAnchorVisible() {
            return anchor != null && anchor.getVisibility() == View.VISIBLE;
        }

        abstract void show();
    }

    class LiveToolBarTip extends LiveTip {
        String text;
        String key;

        LiveToolBarTip(View anchor, String text, String key) {
            super(anchor);
            this.text = text;
            this.key = key;
        }

        /**
         * When a listener is set, it must also allow toolbar tips, on top of the anchor being
         * visible.
         */
        @Override
        boolean isAnchorVisible() {
            boolean bb = true;
            if (listener != null) {
                bb = listener.allowToolBarTip();
            }
            return super.isAnchorVisible() && bb;
        }

        @Override
        public void show() {
            if (popupWindow != null) {
                if (layout != null) {
                    textView.setText(text);
                    layout.setArrowSide(1);
                    layout.setArrowAlign(2);
                    layout.setArrowOffset(DisplayUtils.dpToPx(20));
                    layout.refresh();
                    layout.measure(0, 0);
                    int[] position = new int[2];
                    anchor.getLocationInWindow(position);
                    // Window coordinates put the bubble below the anchor with its right edge
                    // two-thirds of the way across it. Anchor at x 800, 90 wide, bubble 400 wide:
                    // x = 800 − 400 + 60 = 460. y is the anchor's bottom plus 10dp.
                    popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                            position[0] - layout.getMeasuredWidth() + anchor.getWidth() * 2 / 3,
                            position[1] + anchor.getMeasuredHeight() + DisplayUtils.dpToPx(10));
                }
            }
            // Runs even when the window or layout is missing, so that tip is not offered again.
            incrementShownCount(key);
        }
    }

    class LiveMoreTip extends LiveTip {
        String text;
        String key;

        LiveMoreTip(View anchor, String text, String key) {
            super(anchor);
            this.text = text;
            this.key = key;
        }

        @Override
        public void show() {
            if (popupWindow != null
                    && layout != null) {
                textView.setText(text);
                layout.setArrowSide(3);
                layout.setArrowAlign(0);
                layout.setArrowOffset(DisplayUtils.dpToPx(8));
                layout.refresh();
                layout.measure(0, 0);
                int[] position = new int[2];
                anchor.getLocationInWindow(position);
                // The left edge starts 8dp before the anchor's centre, the same 8dp used as the
                // arrow offset; y puts the bubble 5dp above the anchor.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        position[0] + anchor.getWidth() / 2 - DisplayUtils.dpToPx(8),
                        position[1] - layout.getMeasuredHeight() - DisplayUtils.dpToPx(5));
            }

            incrementShownCount(key);
        }
    }

    class LiveCenterTip extends LiveTip {
        String text;
        String key;

        LiveCenterTip(View anchor, String text, String key) {
            super(anchor);
            this.text = text;
            this.key = key;
        }

        @Override
        public void show() {
            if (popupWindow != null
                    && layout != null) {
                textView.setText(text);
                layout.setArrowSide(3);
                layout.setArrowAlign(4);
                layout.refresh();
                layout.measure(0, 0);
                int[] position = new int[2];
                anchor.getLocationInWindow(position);
                // Centred above the anchor: anchor x 300, width 100, bubble 240 wide gives x = 300
                // + 50 − 120 = 230, with the bottom 5dp above the anchor's top.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                        position[0] + anchor.getWidth() / 2 - layout.getMeasuredWidth() / 2,
                        position[1] - layout.getMeasuredHeight() - DisplayUtils.dpToPx(5));
            }
            incrementShownCount(key);
        }
    }

    /**
     * Null anchors are skipped, and each key is checked on its own, so both toolbar texts and both
     * more texts can queue on one anchor. Only live rooms get a record tip, placed between the
     * more and pk tips.
     */
    public void enqueueTips(boolean isAudio, View toolBar, View moreView, View recordView, View pkView, View taskView) {
        if (isAudio) {
            if (toolBar != null && shouldShow("key_tip_audio_tools_bar_1")) {
                tipQueue.add(new LiveToolBarTip(toolBar, audioToolBarText1, "key_tip_audio_tools_bar_1"));
            }
            if (toolBar != null && shouldShow("key_tip_audio_tools_bar_2")) {
                tipQueue.add(new LiveToolBarTip(toolBar, audioToolBarText2, "key_tip_audio_tools_bar_2"));
            }
            if (moreView != null && shouldShow("key_tip_audio_bottom_more_1")) {
                tipQueue.add(new LiveMoreTip(moreView, audioMoreText1, "key_tip_audio_bottom_more_1"));
            }
            if (moreView != null && shouldShow("key_tip_audio_bottom_more_2")) {
                tipQueue.add(new LiveMoreTip(moreView, audioMoreText2, "key_tip_audio_bottom_more_2"));
            }
            if (pkView != null && shouldShow("key_tip_audio_bottom_pk")) {
                tipQueue.add(new LiveCenterTip(pkView, audioPkText, "key_tip_audio_bottom_pk"));
            }
            if (taskView != null && shouldShow("key_tip_audio_bottom_task")) {
                tipQueue.add(new LiveCenterTip(taskView, audioTaskText, "key_tip_audio_bottom_task"));
            }
        } else {
            if (toolBar != null && shouldShow("key_tip_live_tools_bar_1")) {
                tipQueue.add(new LiveToolBarTip(toolBar, liveToolBarText1, "key_tip_live_tools_bar_1"));
            }
            if (toolBar != null && shouldShow("key_tip_live_tools_bar_2")) {
                tipQueue.add(new LiveToolBarTip(toolBar, liveToolBarText2, "key_tip_live_tools_bar_2"));
            }
            if (moreView != null && shouldShow("key_tip_live_bottom_more_1")) {
                tipQueue.add(new LiveMoreTip(moreView, liveMoreText1, "key_tip_live_bottom_more_1"));
            }
            if (moreView != null && shouldShow("key_tip_live_bottom_more_2")) {
                tipQueue.add(new LiveMoreTip(moreView, liveMoreText2, "key_tip_live_bottom_more_2"));
            }
            if (recordView != null && shouldShow("key_tip_live_bottom_record")) {
                tipQueue.add(new LiveCenterTip(recordView, liveRecordText, "key_tip_live_bottom_record"));
            }
            if (pkView != null && shouldShow("key_tip_live_bottom_pk")) {
                tipQueue.add(new LiveCenterTip(pkView, livePkText, "key_tip_live_bottom_pk"));
            }
            if (taskView != null && shouldShow("key_tip_live_bottom_task")) {
                tipQueue.add(new LiveCenterTip(taskView, liveTaskText, "key_tip_live_bottom_task"));
            }
        }
    }

    /**
     * Does nothing while the activity is finishing or tips are paused; otherwise the chain begins
     * on the handler rather than inside this call.
     */
    public void start() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (paused) {
            return;
        }
        handler.sendEmptyMessage(WHAT_START_NEXT_TIP);
    }

    /**
     * Stops new tips from starting. A tip already on screen still gets its dismiss message, which
     * sees paused and schedules nothing after it.
     */
    public void pause() {
        this.paused = true;
        if (handler != null) {
            handler.removeMessages(WHAT_START_NEXT_TIP);
            handler.removeMessages(5000);
        }
    }

    /**
     * Cancels only the single delayed-tip path and leaves the queue messages alone.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeMessages(WHAT_DELAY_TIP);
            handler.removeMessages(WHAT_DELAY_DISMISS_CURRENT_TIP);
        }
    }

    public void dismissPopup() {
        if (activity == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 1001 and 1002 drive the queue; 3001 and 3002 drive the single delayed tip.
     */
    private static final int WHAT_START_NEXT_TIP = 1001;
    private static final int WHAT_DISMISS_CURRENT_TIP = 1002;
    private static final int WHAT_DELAY_TIP = 3001;
    private static final int WHAT_DELAY_DISMISS_CURRENT_TIP = 3002;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_START_NEXT_TIP:
                // The head is removed before the paused and activity checks, so a start that stops
                // here has still used up that tip.
                LiveTip peekTip = tipQueue.poll();
                if (paused) {
                    break;
                }
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                if (peekTip != null) {
                    if (peekTip.isAnchorVisible()) {
                        ensureViews();
                        peekTip.show();
                        startAnimation();
                        handler.sendEmptyMessageDelayed(WHAT_DISMISS_CURRENT_TIP, 5000);
                    } else {
                        // A hidden anchor moves straight on to the next tip with no delay, so
                        // skipped tips cost no time.
                        handler.sendEmptyMessage(WHAT_START_NEXT_TIP);
                    }
                } else {
                    // An empty queue at this point ends the run at once.
                    if (listener != null) {
                        listener.onTipsFinished();
                    }
                }
                break;
            case WHAT_DISMISS_CURRENT_TIP:
                dismissPopup();
                if (paused) {
                    break;
                }
                // The two-second gap applies only when tips remain; otherwise the run ends here.
                if (tipQueue.size() > 0) {
                    handler.sendEmptyMessageDelayed(WHAT_START_NEXT_TIP, 2000);
                } else {
                    if (listener != null) {
                        listener.onTipsFinished();
                    }
                }
                break;

            case WHAT_DELAY_TIP:
                // msg.obj must be a LiveTip; a message without one is ignored.
                LiveTip delayTip = (LiveTip) msg.obj;
                if (delayTip == null) {
                    break;
                }
                // Needs both a visible anchor and allowShow; a refused tip is dropped, not
                // retried.
                if (delayTip.isAnchorVisible() && allowShow()) {
                    if (activity == null || activity.isFinishing()) {
                        break;
                    }
                    ensureViews();
                    delayTip.show();
                    startAnimation();

                    // Dismisses after the tip's own duration instead of the queue's fixed five
                    // seconds.
                    handler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS_CURRENT_TIP, delayTip.duration);
                }
                break;
            case WHAT_DELAY_DISMISS_CURRENT_TIP:
                dismissPopup();
                break;
        }
    }

    public void setListener(OnPopTipsLiveListener l) {
        this.listener = l;
    }

    /**
     * Hooks for the host: allowToolBarTip gates toolbar tips, canShow gates delayed tips, and
     * onTipsFinished reports that the queue ran out.
     */
    public interface OnPopTipsLiveListener {
        boolean allowToolBarTip();

        boolean canShow();

        void onTipsFinished();
    }
}
