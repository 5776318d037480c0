/*
 * Draws a column of index entries, one equal-height slot per entry between the top and bottom
 * padding: a centered icon when the entry has a live bitmap, its outName text otherwise. Touches
 * map the finger's y to a slot, clamped to the first or last entry. A press or slide reports a
 * slot only when it differs from the one last reported, and lifting or cancelling reports the last
 * letter with touch false. Both listener kinds, when set, hear each report, and setIndexData
 * resets the touched slot.
 */
package com.bralefen.contacts.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter index beside a contact list: each entry is drawn as its letter (or its icon), and
 * touching or sliding over the column reports the entry under the finger.
 */
public class TouchIndexView extends View {

    /** Hears the entry under the finger: the current and the previous letter, and whether it is still touched. */
    public interface OnTouchLetterListener {
        /**
         * letter is the entry now under the finger (null on a release with none touched); before
         * is the letter reported last, and on release it equals letter.
         */
        void onTouchLetterChanged(String letter, String before, boolean touch);
    }

    /** The shorter form: the current letter and whether it is still touched. */
    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter, boolean isTouch);
    }

    /** One index entry: its key letter, the text drawn (outName), the section title and an optional icon. */
    public static class TouchIndexBean {
        private String constChar;
        private String outName;
        private String titleName;
        private Bitmap bitmap;

        /**
         * Also fills outName when none is set yet, so an entry shows its key letter unless
         * setOutName ran earlier; calling setOutName afterwards still overrides it.
         */
        public TouchIndexBean setConstChar(String constChar) {
            this.constChar = constChar;
            if (outName == null) {
                outName = constChar;
            }
            return this;
        }

        public TouchIndexBean setOutName(String outName) {
            this.outName = outName;
            return this;
        }

        public TouchIndexBean setTitleName(String titleName) {
            this.titleName = titleName;
            return this;
        }

        public TouchIndexBean setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public String getConstChar() {
            return constChar;
        }

        public String getOutName() {
            return outName;
        }

        public String getTitleName() {
            return titleName;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final List<TouchIndexBean> beans = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect dst = new Rect();
    private OnTouchLetterListener letterListener;
    private OnTouchLetterChangedListener changedListener;
    /**
     * Index of the slot last reported as touched, or -1 when no finger is down or the data was
     * replaced.
     */
    private int touched = -1;

    public TouchIndexView(Context context) {
        this(context, null);
    }

    public TouchIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        this.letterListener = listener;
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.changedListener = listener;
    }

    public void setIndexData(List<TouchIndexBean> data) {
        beans.clear();
        if (data != null) {
            beans.addAll(data);
        }
        touched = -1;
        invalidate();
    }

    /**
     * The padded height split evenly: 270 px tall with 15 px padding top and bottom over 24
     * entries gives 10 px per slot; 0 with no entries.
     */
    private float itemHeight() {
        return beans.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / beans.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = itemHeight();
        float cx = getWidth() / 2f;
        for (int i = 0; i < beans.size(); i++) {
            TouchIndexBean bean = beans.get(i);
            float top = getPaddingTop() + i * h;
            if (bean.bitmap != null && !bean.bitmap.isRecycled()) {
                // The icon side is three quarters of the smaller of slot height and view width, in
                // whole pixels, centered in the slot.
                int size = (int) Math.min(h, getWidth()) * 3 / 4;
                dst.set((int) (cx - size / 2f), (int) (top + (h - size) / 2), (int) (cx + size / 2f), (int) (top + (h + size) / 2));
                canvas.drawBitmap(bean.bitmap, null, dst, paint);
            } else if (!TextUtils.isEmpty(bean.outName)) {
                // Since ascent is negative, subtracting half of descent plus ascent lowers the
                // baseline so the text's vertical middle sits at the slot center.
                canvas.drawText(bean.outName, cx, top + h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no entries it returns false, so the view gets no further events of this gesture.
        if (beans.isEmpty()) {
            return false;
        }
        // Math.max(1f, ...) keeps the divisor non-zero before layout; y 35 with 15 px top padding
        // and 10 px slots gives slot 2, and a y above or below the column is clamped to 0 or the
        // last index.
        int index = (int) ((event.getY() - getPaddingTop()) / Math.max(1f, itemHeight()));
        index = Math.max(0, Math.min(beans.size() - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Sliding within one slot sends nothing; only a change of slot notifies.
                if (index != touched) {
                    String before = touched >= 0 && touched < beans.size() ? beans.get(touched).constChar : null;
                    touched = index;
                    notifyLetter(beans.get(index).constChar, before, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // If setIndexData ran during the gesture, touched is -1 and the release reports a
                // null letter.
                String letter = touched >= 0 && touched < beans.size() ? beans.get(touched).constChar : null;
                touched = -1;
                notifyLetter(letter, letter, false);
                return true;
            default:
                return true;
        }
    }

    /**
     * Calls the three-argument listener first, then the two-argument one; either may be unset.
     */
    private void notifyLetter(String letter, String before, boolean touch) {
        if (letterListener != null) {
            letterListener.onTouchLetterChanged(letter, before, touch);
        }
        if (changedListener != null) {
            changedListener.onTouchLetterChanged(letter, touch);
        }
    }
}
