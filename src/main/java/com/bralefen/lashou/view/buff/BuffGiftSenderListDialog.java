/*
 * Bottom dialog that lists the senders of buff gifts, using a BuffSenderListAdapter and a shared
 * BuffGiftTimer. The private constructor inflates the layout, sets up the RecyclerView with a
 * divider decoration and starts the loading spinner. showLoading shows the spinner; setData hides
 * it, passes the bean to the adapter and shows the empty view when there are no items. Countdown
 * and time calls are forwarded to the owning BuffGiftView, which the package constructor stores
 * after delegating.
 */
package com.bralefen.lashou.view.buff;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.CustomBaseDialog;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.ixvavan.kuaiya.R;

public class BuffGiftSenderListDialog extends CustomBaseDialog {
    /**
     * Built with this dialog at field init, before any constructor body; setupRecycler gives it
     * the timer.
     */
    private final BuffSenderListAdapter adapter = new BuffSenderListAdapter(this);
    private final View contentView;
    private BuffGiftView giftView;
    private RecyclerView recyclerView;
    private TextView bottomText;
    private View loadingView;
    private View emptyView;
    private ImageView loadingIcon;
    private boolean isLoading = false;

    /**
     * giftView is null while the delegated constructor runs, so nothing there may use it.
     */
    BuffGiftSenderListDialog(BuffGiftView giftView, BuffGiftTimer timer) {
        this(giftView.getContext(), 0, timer);
        this.giftView = giftView;
    }

    private BuffGiftSenderListDialog(Context context, int theme, BuffGiftTimer timer) {
        super(context, com.qihoo.qchatkit.R.style.UserMiniDialog);
        // Inflated without a parent; its size comes from the params passed to setContentView.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.iq, null, false);
        setupRecycler(contentView, timer);
        bottomText = contentView.findViewById(R.id.uv);
        loadingView = contentView.findViewById(R.id.v2);
        emptyView = contentView.findViewById(R.id.v4);
        loadingIcon = contentView.findViewById(R.id.v3);
        // The drawable is set and started only when it is an AnimationDrawable; otherwise the icon
        // keeps its layout image.
        Drawable drawable = context.getResources().getDrawable(com.qihoo.qchatkit.R.drawable.refresh_loading_anim);
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable anim = (AnimationDrawable) drawable;
            loadingIcon.setImageDrawable(anim);
            anim.start();
        }
        setContentView(contentView, new ViewGroup.LayoutParams(DisplayUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected int getDialogWidth() {
        // In landscape the width is the shorter screen side, for example 1080 on a 2340 by 1080
        // screen; in portrait it is the full width.
        return DisplayUtils.isLandscape() ? Math.min(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()) : DisplayUtils.getScreenWidth();
    }

    @Override
    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Forwarded to giftView, so only valid once the package constructor has finished.
     */
    public long getCountdown() {
        return giftView.getCountdown();
    }

    long getTotalTime() {
        return giftView.getTotalTime();
    }

    long getElapsedTime() {
        return giftView.getElapsedTime();
    }

    boolean isLoading() {
        return isLoading;
    }

    private void setupRecycler(View parent, BuffGiftTimer timer) {
        recyclerView = parent.findViewById(R.id.ux);
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(parent.getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.addItemDecoration(new InternalItemDecoration());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(manager);
        adapter.setTimer(timer);
        recyclerView.setAdapter(adapter);
    }

    /**
     * RecyclerView rejects adapter changes during a layout pass, so the refresh re-posts itself
     * until the pass is over.
     */
    void scrollToPosition(final int position) {
        if (!recyclerView.isComputingLayout()) {
            adapter.refreshItem(position);
        } else {
            // retry until the layout pass is over
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.isComputingLayout()) {
                        recyclerView.post(this);
                    } else {
                        adapter.refreshItem(position);
                    }
                }
            });
        }
    }

    public void setData(BuffSenderListBean bean) {
        // isLoading is set by showLoading and cleared here, since arriving data ends the loading
        // state.
        isLoading = false;
        if (isLoading) {
            loadingView.setVisibility(View.VISIBLE);
            loadingIcon.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
            loadingIcon.setVisibility(View.INVISIBLE);
            adapter.setData(bean);
            // The empty view depends on the adapter's item count after setData, so a null or empty
            // bean shows it.
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            if (bean != null && bottomText != null) {
                bottomText.setText(bean.bottom_text);
            }
        }
    }

    /**
     * The loading state lasts until setData is called.
     */
    void showLoading() {
        isLoading = true;
        emptyView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    public void setStartTime(long time) {
        giftView.setStartTime(time);
    }

    public void setEndTime(long time) {
        giftView.setEndTime(time);
    }

    public void setTimeState(long time, boolean state) {
        giftView.setTimeState(time, state);
    }

    /**
     * Draws a divider under each row: full width under the first, inset 70.5dp from the left under
     * the others.
     */
    private static class InternalItemDecoration extends RecyclerView.ItemDecoration {
        final Paint dividerPaint;

        private InternalItemDecoration() {
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(Color.parseColor("#D7D6D6"));
            dividerPaint.setStyle(Paint.Style.STROKE);
            dividerPaint.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                // A child with no adapter position, -1, is not 0, so it gets the inset line.
                int position = parent.getChildAdapterPosition(child);
                if (position == 0) {
                    c.drawLine(0, child.getBottom(), parent.getRight(), child.getBottom(), dividerPaint);
                } else {
                    c.drawLine(DisplayUtils.dpToPx(70.5f), child.getBottom(), parent.getRight(), child.getBottom(), dividerPaint);
                }
            }
        }
    }


}
