/*
 * setText builds the roll: the strategy gives each column index a list of characters and a
 * Direction, which are stored in columns and directions. A ValueAnimator then moves progress from
 * 0 to 1. At each frame onDraw asks the strategy, for that progress, which index of each column is
 * showing and how far it has moved on. It draws that character and the next one shifted by that
 * fraction of a line, clipped to one line. currentText asks the same question to rebuild the
 * visible text, so a setText during a roll starts from what is on screen.
 */
package com.bralefen.resources.rollingtextview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.bralefen.resources.rollingtextview.strategy.CharOrderStrategy;
import com.bralefen.resources.rollingtextview.strategy.Direction;
import com.bralefen.resources.rollingtextview.strategy.SimpleCharOrderStrategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.Pair;

/**
 * A one-line text whose characters roll, column by column, from the old text to the new one
 * (like a counter). Which characters each column passes is decided by the char strategy and the
 * char orders given.
 */
public class RollingTextView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each order is a LinkedHashSet, which keeps first-occurrence order and drops repeats, so
     * "00123" is stored as 0, 1, 2, 3.
     */
    private final List<Collection<Character>> orders = new ArrayList<>();
    private CharOrderStrategy strategy = new SimpleCharOrderStrategy();
    private long duration = 750;
    private Interpolator interpolator = new LinearInterpolator();
    private ValueAnimator animator;

    private CharSequence text = "";
    /**
     * columns and directions are filled together in setText, one entry per column index.
     */
    private final List<List<Character>> columns = new ArrayList<>();
    private final List<Direction> directions = new ArrayList<>();
    /**
     * 1 means at rest, at the end of the roll; setText sets it to 0 when it animates.
     */
    private double progress = 1;

    public RollingTextView(Context context) {
        this(context, null);
    }

    public RollingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    public void applyTypeface(Typeface typeface) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Glyph widths change with the typeface, and so does the measured size.
            requestLayout();
            invalidate();
        }
    }

    public void setAnimationDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setCharStrategy(CharOrderStrategy strategy) {
        this.strategy = strategy;
    }

    /** Characters a column may roll through, in order (e.g. "0123456789"); empty adds nothing. */
    public void addCharOrder(CharSequence order) {
        if (order == null || order.length() == 0) {
            return;
        }
        LinkedHashSet<Character> set = new LinkedHashSet<>();
        for (int i = 0; i < order.length(); i++) {
            set.add(order.charAt(i));
        }
        orders.add(set);
    }

    public CharSequence getText() {
        return text;
    }

    /** Shows text, rolling to it when animate, else at once. */
    public void setText(CharSequence newText, boolean animate) {
        CharSequence target = newText == null ? "" : newText;
        // Taken before the cancel, while progress still holds the frame on screen, so a new roll
        // starts where the old one was interrupted.
        CharSequence from = currentText();
        if (animator != null) {
            animator.cancel();
        }
        // The strategy calls run in this order: prepare, then computeCharOrder for each column
        // index from 0, then reset.
        strategy.prepare(from, target, orders);
        columns.clear();
        directions.clear();
        // One column per position of the longer text, so "9" to "10" gives 2 columns.
        int length = Math.max(from.length(), target.length());
        for (int i = 0; i < length; i++) {
            Pair<List<Character>, Direction> order = strategy.computeCharOrder(from, target, i, orders);
            columns.add(order.getFirst());
            directions.add(order.getSecond());
        }
        strategy.reset();
        text = target;
        // The width depends on the column count.
        requestLayout();
        // A zero or negative duration shows the end at once, like animate false.
        if (!animate || duration <= 0) {
            progress = 1;
            invalidate();
            return;
        }
        progress = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            // Each animator frame stores the interpolated progress and redraws.
            progress = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setText(CharSequence newText) {
        setText(newText, true);
    }

    /** The characters shown now (the end of each column once the roll is over). */
    CharSequence currentText() {
        if (columns.isEmpty()) {
            // Before the first setText, columns is empty and the plain text is the answer.
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            NextProgress p = strategy.computeNextProgress(new PreviousProgress(0, 0, progress), i, columns, 60);
            List<Character> column = columns.get(i);
            // An offset of at least 0.5 counts as the next character, capped at the column's last
            // index; e.g. index 3 at offset 0.6 reads index 4.
            char c = column.get(Math.min(p.getOffsetPercentage() >= 0.5 ? p.getCurrentIndex() + 1 : p.getCurrentIndex(),
                    column.size() - 1));
            // EMPTY entries are dropped only while nothing has been appended, so columns left
            // empty at the start add no characters.
            if (c != SimpleCharOrderStrategy.EMPTY || sb.length() > 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private float columnWidth() {
        return paint.measureText("0");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width is the larger of column count and text length, times the width of "0": 5 columns
        // of 20px give 100px plus padding. The height is one line.
        int w = (int) Math.ceil(Math.max(columns.size(), text.length()) * columnWidth()) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // ascent is negative, so the baseline sits one ascent below the top padding and the line's
        // top lands on the padding.
        float baseline = getPaddingTop() - fm.ascent;
        float x = getPaddingLeft();
        float width = columnWidth();
        canvas.save();
        // Clipped to the single line, so characters shifted up or down are cut at its edges.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getPaddingTop() + lineHeight);
        for (int i = 0; i < columns.size(); i++) {
            List<Character> column = columns.get(i);
            NextProgress p = strategy.computeNextProgress(new PreviousProgress(0, 0, progress), i, columns, 60);
            int index = p.getCurrentIndex();
            // E.g. lineHeight 40 and offset 0.25: the current character moves 10px (up for
            // SCROLL_UP, down otherwise) and the next one is drawn 30px away on the other side,
            // entering as the current one leaves.
            float shift = (float) (p.getOffsetPercentage() * lineHeight);
            float sign = directions.get(i) == Direction.SCROLL_UP ? -1 : 1;
            drawChar(canvas, column.get(index), x, baseline + sign * shift, width);
            // The next character is drawn only while the column is between two characters and a
            // next one exists.
            if (index + 1 < column.size() && p.getOffsetPercentage() > 0) {
                drawChar(canvas, column.get(index + 1), x, baseline + sign * (shift - lineHeight), width);
            }
            x += width;
        }
        canvas.restore();
    }

    private void drawChar(Canvas canvas, char c, float x, float y, float width) {
        if (c == SimpleCharOrderStrategy.EMPTY) {
            return;
        }
        String s = String.valueOf(c);
        // Centred in the column by the glyph's own width.
        canvas.drawText(s, x + (width - paint.measureText(s)) / 2, y, paint);
    }
}
