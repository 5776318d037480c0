/*
 * setList keeps only the notices that have text and shows the first at once. With two or more, it
 * posts the next runnable, which advances the index cyclically, shows that notice and reposts
 * itself every SHOW_MILLIS. Detaching removes the pending runnable and attaching posts it again,
 * so the rotation runs only while the view is attached and resumes from the current index.
 */
package com.bralefen.laboratory.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.laboratory.info.LaboratoryMainInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The laboratory's notice line: shows the notices one after another, each for a few seconds,
 * while the view is attached.
 */
public class LaboratoryScrollTextView extends AppCompatTextView {

    static final long SHOW_MILLIS = 3000;

    private final List<LaboratoryMainInfo.BulletinBean.ListBean> list = new ArrayList<>();
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (list.isEmpty()) {
                return;
            }
            // Wraps around: with three notices the index goes 0, 1, 2, 0.
            index = (index + 1) % list.size();
            show();
            postDelayed(this, SHOW_MILLIS);
        }
    };

    public LaboratoryScrollTextView(Context context) {
        super(context);
    }

    public LaboratoryScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LaboratoryScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setList(List<LaboratoryMainInfo.BulletinBean.ListBean> items) {
        // Cancels the running cycle first so two cycles never run at once.
        removeCallbacks(next);
        list.clear();
        if (items != null) {
            for (LaboratoryMainInfo.BulletinBean.ListBean item : items) {
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    list.add(item);
                }
            }
        }
        index = 0;
        show();
        if (list.size() > 1) {
            postDelayed(next, SHOW_MILLIS);
        }
    }

    private void show() {
        setText(list.isEmpty() ? "" : list.get(index).getText());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // One notice or none needs no rotation. The remove keeps a cycle that is already pending
        // from being queued a second time.
        if (list.size() > 1) {
            removeCallbacks(next);
            postDelayed(next, SHOW_MILLIS);
        }
    }
}
