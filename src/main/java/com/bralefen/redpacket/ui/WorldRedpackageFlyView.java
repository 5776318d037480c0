/*
 * The manager's callbacks, onShowMain and onRemoved, only check their input and then post to the
 * view's message queue. As a result fly, stop and the animator's end callback, which are what
 * change current, animator and visibility, run on the UI thread. fly always starts with stop, so
 * this view moves one packet at a time and a new packet replaces whatever is flying. Callbacks
 * arrive only between onAttachedToWindow and onDetachedFromWindow, and detaching also cancels the
 * flight. The click handler reads current, so a tap opens the packet flying at that moment and
 * does nothing once it has landed or been stopped.
 */
package com.bralefen.redpacket.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.redpacket.request.WorldRedPackageManager;

/**
 * Strip over the main screen's pages where a world red packet sent somewhere flies across (from
 * right to left, for the packet's showMainTime); tapping it opens the sender's room with the packet.
 * It follows the red packet manager while it is attached, and stays hidden while world red packets
 * are switched off.
 */
public class WorldRedpackageFlyView extends FrameLayout implements WorldRedPackageManager.OnMainWorldRedPacketListener {

    /** Hears the packet come into sight. */
    public interface WorldRedPackageVisibleListener {
        void onVisible();
    }

    /**
     * Flight time in milliseconds for a packet whose showMainTime is zero or negative.
     */
    static final int DEFAULT_SHOW_TIME = 5000;

    private final TextView packetView;
    private WorldRedPackageVisibleListener visibleListener;
    private WorldRedPacketItemBean current;
    private ObjectAnimator animator;

    public WorldRedpackageFlyView(Context context) {
        this(context, null);
    }

    public WorldRedpackageFlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        packetView = new TextView(context);
        packetView.setTextColor(Color.parseColor("#FFE7A6"));
        packetView.setGravity(Gravity.CENTER);
        // 8dp in pixels, e.g. 24 at density 3, which gives the pill 24px left and right padding,
        // 12px top and bottom, and a 48px corner radius that rounds its ends.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        packetView.setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#E8453C"));
        bg.setCornerRadius(pad * 2);
        packetView.setBackground(bg);
        addView(packetView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        packetView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read once into a local so the null check and the launch see the same packet.
                WorldRedPacketItemBean item = current;
                if (item != null) {
                    ActivityJumpCenter.launchRedPacket(getContext(), item.feedid, item.hostuid);
                }
            }
        });
        // Hidden until the first fly, so an empty pill never shows.
        setVisibility(GONE);
    }

    public void setVisibleListener(WorldRedPackageVisibleListener listener) {
        this.visibleListener = listener;
    }

    /** Takes the switch of world red packets again: off hides the strip at once. */
    public void update() {
        // Turning the switch on shows nothing by itself; the strip waits for the next onShowMain.
        if (!WorldRedPackageManager.enabled) {
            stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WorldRedPackageManager.getInstance().setMainListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration on attach; stop then cancels any flight in progress.
        WorldRedPackageManager.getInstance().setMainListener(null);
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void onShowMain(WorldRedPacketItemBean item) {
        if (item == null || !WorldRedPackageManager.enabled) {
            return;
        }
        // post runs fly on the UI thread whatever thread the manager calls from, and fly reads the
        // view's width and starts an animator there.
        post(new Runnable() {
            @Override
            public void run() {
                fly(item);
            }
        });
    }

    @Override
    public void onRemoved(WorldRedPacketItemBean item) {
        // Stops only when the removed packet has the same ts_id as the one flying; a null ts_id on
        // either side never matches, so other packets' removal leaves the flight alone.
        if (item != null && current != null && item.ts_id != null && item.ts_id.equals(current.ts_id)) {
            post(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            });
        }
    }

    private void fly(WorldRedPacketItemBean item) {
        // stop clears the animator field before cancelling, so the old animator's end callback
        // fails its animator == animation check and cannot hide the new packet.
        stop();
        current = item;
        // simple_amount is shown when present, else the raw amount as text.
        packetView.setText(item.simple_amount != null ? item.simple_amount : String.valueOf(item.amount));
        setVisibility(VISIBLE);
        if (visibleListener != null) {
            visibleListener.onVisible();
        }
        // Before the first layout getWidth is 0, so the screen width is used.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // The pill starts one width to the right of its resting place at the left edge and ends
        // half a width to its left: with width 1080 it moves from 1080 to -540.
        animator = ObjectAnimator.ofFloat(packetView, "translationX", width, -width / 2f);
        animator.setDuration(item.showMainTime > 0 ? item.showMainTime : DEFAULT_SHOW_TIME);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the animator still stored may clear the state; one that stop has nulled or
                // fly has replaced leaves current and visibility alone.
                if (animator == animation) {
                    current = null;
                    setVisibility(GONE);
                }
            }
        });
        animator.start();
    }

    private void stop() {
        // Taken into a local and cleared before cancel, since cancel calls the end listener
        // synchronously and that listener compares against the field.
        ObjectAnimator running = animator;
        animator = null;
        if (running != null) {
            running.cancel();
        }
        current = null;
        setVisibility(GONE);
    }
}
