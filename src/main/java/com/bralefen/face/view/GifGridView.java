/*
 * A GridView that, once drag mode is started from outside, takes every touch event itself and
 * turns finger movement into grid positions. Each time the finger reaches a different item, the
 * item's bounds go to a GifGridViewTouchMoveListener. startDrag records the starting item and
 * stops the parent from intercepting. dispatchTouchEvent then moves currentPosition and
 * previousPosition along on each move, and ends the drag on up, on cancel, or when the finger
 * passes above the top edge over no item. When not dragging, touches go through normal GridView
 * dispatch.
 */
package com.bralefen.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class GifGridView extends GridView {

    /**
     * Public flag; while true, dispatchTouchEvent returns true for every event and never passes it
     * to GridView.
     */
    public boolean dragging = false;

    private GifGridViewTouchMoveListener touchMoveListener = null;

    /**
     * Adapter positions, -1 meaning none; previousPosition is the last different item the finger
     * was over.
     */
    public int currentPosition = -1;
    public int previousPosition = -1;

    public GifGridView(Context context) {
        super(context);
    }

    public GifGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts drag mode; from now until ACTION_UP or ACTION_CANCEL, or until the finger leaves above
     * the top edge, dispatchTouchEvent consumes every event.
     */
    public void startDrag(int pos) {
        dragging = true;
        currentPosition = pos;
        previousPosition = -1;

        // Keeps ancestors from taking the gesture for their own scrolling while the drag lasts.
        getParent().requestDisallowInterceptTouchEvent(true);

        if (pos != -1) {
            currentPosition = pos;
        }

        if(currentPosition != -1 && pos != -1) {
            // The child index is the adapter position minus the first visible position; e.g.
            // position 12 with first visible 8 gives child 4. A scrolled-out item gives null, and
            // then no callback is sent.
            View view = getChildAt(pos - getFirstVisiblePosition());
            if(view != null){
                float originX = view.getX();
                float originY = view.getY();

                float itemWidth = view.getWidth();
                float itemHeight = view.getHeight();

                if (touchMoveListener != null) {
                    // previousPosition is -1 here, so this first callback marks the start of the
                    // drag.
                    touchMoveListener.onDragMoved(previousPosition, pos, originX, originY, itemWidth, itemHeight);
                }
            }
        }
    }


    public void setTouchMoveListener(GifGridViewTouchMoveListener listener) {
        touchMoveListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragging) {
            // The action is not masked, so multi-touch pointer actions, which carry index bits,
            // match no case and are simply consumed.
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    // Called on this view, which passes the request up to the parent and undoes
                    // startDrag's lock.
                    requestDisallowInterceptTouchEvent(false);

                    if (touchMoveListener != null) {
                        touchMoveListener.onDragFinished(previousPosition, currentPosition);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    // pointToPosition gives -1 when no item lies under the point, e.g. in gaps or
                    // outside the grid.
                    int itemNum = pointToPosition(x,y);

                    // Reacts only when the finger enters a different item; moving within the same
                    // cell sends nothing.
                    if(itemNum != -1 && itemNum >= 0 && (currentPosition != itemNum)) {
                        // Dragging from 3 into 4 gives previous 3 and current 4; moving on into 5
                        // gives previous 4 and current 5.
                        if(previousPosition != currentPosition) {
                            previousPosition = currentPosition;
                        }

                        currentPosition = itemNum;

                        View originView = getChildAt(itemNum - getFirstVisiblePosition());

                        if(originView != null){
                            float originX = originView.getX();
                            float originY = originView.getY();

                            float itemWidth = originView.getWidth();
                            float itemHeight = originView.getHeight();

                            if (touchMoveListener != null) {
                                touchMoveListener.onDragMoved(previousPosition, itemNum, originX, originY, itemWidth, itemHeight);
                            }

                        }

                    }else if(itemNum == -1 && y < 0){

                        // Leaving above the top edge (negative y) with no item under the finger
                        // ends the drag as if released and reports -1 as the current position.
                        if(previousPosition != currentPosition) {
                            previousPosition = currentPosition;
                        }

                        currentPosition = itemNum;
                        dragging = false;
                        requestDisallowInterceptTouchEvent(false);

                        if(touchMoveListener != null){
                            touchMoveListener.onDragFinished(previousPosition, itemNum);
                        }
                    }
                    break;
            }
            // Events consumed here never reach GridView, so there is no scrolling or item click
            // during a drag.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
