/*
 * Rotates headlines through two HeadLineItemViews held in a ViewSwitcher. setHeadLines copies the
 * list and binds the first entry; with more than one entry autoScrollTask runs every 5000 ms,
 * binding the next entry into the hidden child and calling showNext. Window visibility gates the
 * rotation: hiding stops it and showing restarts it, while refresh rebinds the current entry.
 * index, showingFirst and dataList are shared by these methods and must stay in step with the
 * switcher's displayed child.
 */
package com.bralefen.main.headline;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.HeadLineFeed;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HeadLineView extends RelativeLayout implements WeakHandler.IHandler {

    private ViewSwitcher switcher;
    /**
     * Used only to post autoScrollTask; handleMessage is empty because no messages are sent.
     */
    private WeakHandler handler = new WeakHandler(this);

    private boolean isWindowVisible = true;

    /**
     * True while firstItem is displayed; autoScrollTask flips it before binding, so it names the
     * child about to be shown.
     */
    private boolean showingFirst = true;
    private HeadLineItemView firstItem = null;
    private HeadLineItemView secondItem = null;
    private List<HeadLineFeed.HeadLineDataBean> dataList = null;
    /**
     * Grows by one per rotation and is reduced with % count, e.g. with three entries index 4
     * selects entry 1.
     */
    private int index = 0;
    private int count = 1;

    public HeadLineView(Context context) {
        this(context, null);
    }

    public HeadLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        RelativeLayout.inflate(context, R.layout.xy, this);
        switcher = (ViewSwitcher) findViewById(R.id.erq);
        switcher.setInAnimation(AnimationUtils.loadAnimation(context, com.qihoo.qchatkit.R.anim.fade_in_slide_in));
        switcher.setOutAnimation(AnimationUtils.loadAnimation(context, com.qihoo.qchatkit.R.anim.fade_out_slide_out));
        firstItem = new HeadLineItemView(context);
        secondItem = new HeadLineItemView(context);
        switcher.addView(firstItem, 0);
        switcher.addView(secondItem, 1);
        switcher.setDisplayedChild(0);
    }


    public void setData(HeadLineFeed data) {
        setHeadLines(data != null ? data.getData() : null);
    }

    /** Shows the headlines (a null list clears them); more than one rotate every 5 s. */
    public void setHeadLines(List<HeadLineFeed.HeadLineDataBean> headLines) {
        // Removing the pending task first keeps a single rotation scheduled; without it each call
        // would add another timer and speed up switching.
        handler.removeCallbacks(autoScrollTask);
        index = 0;
        // Entries are copied into dataList, so later changes to the caller's list do not affect
        // the rotation.
        if (dataList != null) {
            dataList.clear();
        } else {
            dataList = new ArrayList<HeadLineFeed.HeadLineDataBean>();
        }
        // INVISIBLE keeps the view's space in the layout when there are no headlines.
        switcher.setVisibility(headLines != null && !headLines.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        if (headLines != null) {
            dataList.addAll(headLines);
            if (dataList != null && dataList.size() > 0) {
                count = dataList.size();
                // 当数据多于一条的时候才启动计时器自动轮询
                if (dataList.size() > 1) {
                    // Returns to the first child so showingFirst and the bound child agree before
                    // rotation starts.
                    if (switcher.getDisplayedChild() != 0) {
                        switcher.setDisplayedChild(0);
                        showingFirst = true;
                    }
                    firstItem.bindData(dataList.get(index % count));
                    // Posted even while the window is hidden; autoScrollTask then does nothing and
                    // does not repost until visibility returns.
                    handler.postDelayed(autoScrollTask, 5000);
                } else {
                    if (switcher.getDisplayedChild() != 0) {
                        switcher.setDisplayedChild(0);
                        showingFirst = true;
                    }
                    firstItem.bindData(dataList.get(index));
                }
            }
        }

    }

    /** Shows the current headline again and restarts the 5 s rotation (more than one entry). */
    public void refresh() {
        handler.removeCallbacks(autoScrollTask);
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        (showingFirst ? firstItem : secondItem).bindData(dataList.get(index % dataList.size()));
        if (dataList.size() > 1 && isWindowVisible) {
            handler.postDelayed(autoScrollTask, 5000);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            handler.removeCallbacks(autoScrollTask);
            isWindowVisible = true;
            if (dataList != null && dataList.size() > 1) {
                handler.postDelayed(autoScrollTask, 5000);
            }
        } else {
            handler.removeCallbacks(autoScrollTask);
            isWindowVisible = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    private Runnable autoScrollTask = new Runnable() {

        @Override
        public void run() {
            // When hidden the task ends without reposting, which stops the cycle until
            // onWindowVisibilityChanged starts a new one. With entries A, B, C the first run binds
            // B into secondItem and shows it, the next binds C into firstItem, the next binds A
            // into secondItem.
            if (isWindowVisible) {
                showingFirst = !showingFirst;
                index++;
                try {

                    if (dataList != null && dataList.size() > 0) {
                        count = dataList.size();
                        if (showingFirst) {
                            firstItem.bindData(dataList.get(index % count));
                        } else {
                            secondItem.bindData(dataList.get(index % count));
                        }
                        switcher.showNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reposted even after an exception from binding or switching, so one failure does
                // not stop the rotation.
                handler.postDelayed(autoScrollTask, 5000);
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
    }
}
