/*
 * The bar's height is split into 27 equal bands, one per letter, and each letter is drawn near the
 * bottom of its band. The list and the overlay are set from outside and are both optional; without
 * them, touches do nothing visible.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a member list: "#" and A to Z from top to bottom. Touching a letter
 * scrolls the list (whose adapter is a SectionIndexer) to the first name under it and shows the
 * letter in the overlay text view until the finger lifts.
 */
public class SideBar extends View {
    static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF666666);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // On a 540 px bar each band is 20 px, so y=65 gives 65*27/540=3, the letter C. Using
        // max(1, height) avoids dividing by zero before layout.
        int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
        // Clamping keeps drags above or below the bar on the first or last letter.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Lifting or cancelling only hides the overlay; the list stays where the last move left
        // it.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
            return true;
        }
        if (textView != null) {
            textView.setText(String.valueOf(LETTERS[index]));
            textView.setVisibility(VISIBLE);
        }
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            // The letter is passed as its char code, so the adapter's sections must be keyed by
            // that code. A negative answer leaves the list in place.
            int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
            if (position >= 0) {
                listView.setSelection(position);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits a quarter band above its band's bottom; with 20 px bands, letter
            // 0 is drawn at y=15.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, step * (i + 1) - step / 4, paint);
        }
    }
}
