package com.bralefen.views.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.view.ScrollController;

/**
 * The horizontal audience strip of a live room. While a finger scrolls it, the room's pager
 * (its ScrollController) must not take the gesture as a swipe to the next room.
 */
public class HorizontalUserListRecyclerView extends RecyclerView {

    private ScrollController scrollController;

    public HorizontalUserListRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalUserListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollController != null) {
            int action = ev.getActionMasked();
            scrollController.requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
