package com.bralefen.detail.fly;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One lane of flying messages. Items slide in from the right edge; once the last one has moved a
 * gap away from the edge, the lane takes the next item from its provider, so several items can be
 * on the lane at once without overlapping. With no item waiting the lane is idle (state 1) and the
 * manager hands it the next item directly.
 */
public class FlyView extends FrameLayout implements FlyItemView.onFlyListener {

    public interface FlyItemProvider {
        FlyItem pollItem();
    }

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUSY = 2;

    /** Space between the end of one item and the start of the next, in dp. */
    static final int GAP_DP = 30;

    private int duration = 9000;
    private FlyItemProvider provider;
    private FlyItemView.OnFlyItemClickListener itemClickListener;
    private boolean fastSing;
    private boolean paused;
    private boolean released;
    private int state = STATE_IDLE;
    private final List<FlyItemView> running = new ArrayList<>();
    private final List<FlyItemView> spare = new ArrayList<>();

    public FlyView(Context context) {
        super(context);
    }

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFlyItemProvider(FlyItemProvider provider) {
        this.provider = provider;
    }

    /** Whether song items start playing as soon as they fly in. */
    public void setFastSing(boolean fastSing) {
        this.fastSing = fastSing;
    }

    public void setOnFlyItemClickListener(FlyItemView.OnFlyItemClickListener listener) {
        itemClickListener = listener;
        for (FlyItemView view : running) {
            view.setOnFlyItemClickListener(listener);
        }
    }

    public int getState() {
        return state;
    }

    public void show(FlyItem item) {
        if (released || item == null) {
            return;
        }
        state = STATE_BUSY;
        FlyItemView view;
        if (spare.isEmpty()) {
            view = new FlyItemView(getContext());
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            view = spare.remove(0);
        }
        view.setOnFlyListener(this);
        view.setOnFlyItemClickListener(itemClickListener);
        running.add(view);
        int width = getWidth();
        view.show(item, width, duration, width - DisplayUtils.dip2px(GAP_DP), fastSing);
    }

    /** The newest item has left the gap: the next waiting item starts, or the lane turns idle. A paused lane refuses. */
    @Override
    public boolean onPassEdge(FlyItemView item, float rightX) {
        if (paused || released) {
            return false;
        }
        FlyItem next = provider != null ? provider.pollItem() : null;
        if (next != null) {
            show(next);
        } else {
            state = STATE_IDLE;
        }
        return true;
    }

    @Override
    public void onAnimationFinished(FlyItemView view) {
        if (running.remove(view)) {
            spare.add(view);
        }
    }

    public void pause() {
        paused = true;
        for (FlyItemView view : running) {
            if (view.animator != null) {
                view.animator.pause();
            }
        }
    }

    public void resume() {
        paused = false;
        for (FlyItemView view : running) {
            if (view.animator != null) {
                view.animator.resume();
            }
        }
    }

    /** Stops every item on the lane; the lane is idle after. */
    public void clear() {
        for (FlyItemView view : running) {
            view.reset();
            spare.add(view);
        }
        running.clear();
        state = STATE_IDLE;
    }

    /** Clears the lane and drops its views; it shows nothing after. */
    public void release() {
        clear();
        for (FlyItemView view : spare) {
            view.clearListeners();
        }
        spare.clear();
        removeAllViews();
        provider = null;
        itemClickListener = null;
        released = true;
    }
}
