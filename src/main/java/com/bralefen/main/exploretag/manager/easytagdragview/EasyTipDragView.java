/*
 * Builds the tag editor in code: a header with the done action, a four-column draggable grid of
 * chosen tips, a caption, and a four-column grid of the other tips. Each grid has its own
 * DragTipAdapter, and a tap in either grid takes the tip out of that list and appends it to the
 * other. Callers fill both lists with setDragData and setAddData and show the view with open().
 * The done tap reads the upper adapter's list in its current dragged order.
 */
package com.bralefen.main.exploretag.manager.easytagdragview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.exploretag.manager.easytagdragview.adapter.DragTipAdapter;
import com.bralefen.main.exploretag.manager.easytagdragview.bean.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag editor: "my tags" above (drag to reorder, tap to take out) and the other tags below
 * (tap to add). "Done" hands the tags above, in their order, to the callback.
 */
public class EasyTipDragView extends LinearLayout {

    public interface OnCompleteCallback {
        void onComplete(ArrayList<Tip> tips);
    }

    private static final int COLUMNS = 4;

    private final DragTipAdapter dragAdapter = new DragTipAdapter();
    private final DragTipAdapter addAdapter = new DragTipAdapter();
    private OnCompleteCallback completeCallback;

    public EasyTipDragView(Context context) {
        this(context, null);
    }

    public EasyTipDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Hidden when created; only open() makes it visible, and nothing in this class hides it
        // again.
        setVisibility(GONE);
        // 12dp converted to pixels for the screen density, e.g. 36px at density 3.0; also reused
        // as the caption's top padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(HORIZONTAL);
        TextView mine = new TextView(context);
        mine.setText("我的频道（拖动排序，点击移除）");
        mine.setTextColor(Color.parseColor("#333333"));
        head.addView(mine, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView done = new TextView(context);
        done.setText("完成");
        done.setTextColor(Color.parseColor("#FF4A6C"));
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeCallback != null) {
                    // Passes a new list holding the upper grid's tips in their dragged order, so
                    // later edits in the editor don't change the list the callback got; the Tip
                    // objects themselves are shared.
                    completeCallback.onComplete(new ArrayList<>(dragAdapter.getData()));
                }
            }
        });
        head.addView(done);
        addView(head);

        RecyclerView dragList = new RecyclerView(context);
        dragList.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        dragList.setAdapter(dragAdapter);
        // Dragging is allowed in all four directions so tips can move across rows of the grid; the
        // swipe flags are 0, so swipe-to-dismiss is off and onSwiped is left empty.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Moves the tip in the adapter's list each time the drag passes over another cell;
                // returning true tells the helper the move happened, so it keeps tracking from the
                // new slot.
                dragAdapter.move(from.getAdapterPosition(), to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(dragList);
        addView(dragList);

        TextView more = new TextView(context);
        more.setText("更多频道（点击添加）");
        more.setTextColor(Color.parseColor("#333333"));
        more.setPadding(0, pad, 0, 0);
        addView(more);

        RecyclerView addList = new RecyclerView(context);
        addList.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        addList.setAdapter(addAdapter);
        addView(addList);

        dragAdapter.setOnTipClickListener(new DragTipAdapter.OnTipClickListener() {
            @Override
            public void onTipClick(Tip tip, int position) {
                // removeAt takes the tip out of the upper list and returns it, and add appends it
                // to the end of the lower one; e.g. tapping C in [A, B, C, D] leaves [A, B, D]
                // above and C last below.
                addAdapter.add(dragAdapter.removeAt(position));
            }
        });
        addAdapter.setOnTipClickListener(new DragTipAdapter.OnTipClickListener() {
            @Override
            public void onTipClick(Tip tip, int position) {
                // Mirror of the upper grid's tap: the tapped tip leaves the lower list and is
                // appended to the end of the chosen tags.
                dragAdapter.add(addAdapter.removeAt(position));
            }
        });
    }

    public void setDragData(List<Tip> tips) {
        dragAdapter.setData(tips);
    }

    public void setAddData(List<Tip> tips) {
        addAdapter.setData(tips);
    }

    /**
     * Returns the live adapter, so any outside change should go through its notifying methods.
     */
    public DragTipAdapter getDragTipAdapter() {
        return dragAdapter;
    }

    public void setOnCompleteCallback(OnCompleteCallback callback) {
        this.completeCallback = callback;
    }

    public void open() {
        setVisibility(VISIBLE);
    }
}
