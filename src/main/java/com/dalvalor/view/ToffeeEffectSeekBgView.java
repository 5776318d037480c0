/*
 * Paints a horizontal strip of colored cells, one per unit of a duration, and keeps the list of
 * colored ranges that produced it. startAction opens a range, extendAction paints it live as the
 * seek point moves, and updateCurrentAction fixes its color and end. setActions and undo rebuild
 * the whole strip from the range list. onDraw merges runs of equal color into rectangles scaled to
 * the view width. Call resizeColors or setActions first so the cells match the duration, and
 * startAction before extendAction or updateCurrentAction.
 */
package com.dalvalor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ToffeeEffectSeekBgView extends View {
    /**
     * One color per cell, with 0 meaning unpainted; there are 100 cells until resizeColors sets
     * the real count.
     */
    private int[] colors = new int[100];
    private int offsetX = 0;
    private int position = 0;

    private ArrayList<Action> actions = new ArrayList<>();
    private Paint paint = new Paint();
    /**
     * Holds duration + 1 from the last resize, so resizeColors can keep the cells when the
     * duration is unchanged.
     */
    private int length;
    private Action currentAction;

    public ToffeeEffectSeekBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Clears every cell, then paints each action in list order, so later actions overwrite earlier
     * ones. A reverse range fills from start down to just above end, and cells past the last index
     * are skipped.
     */
    private void applyActions() {
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0;
        }
        for (Action a : actions) {
            if (a.start > a.end) {
                for (int i = Math.round(a.start); i > a.end; i--) {
                    if (i < colors.length) {
                        colors[i] = a.color;
                    }

                }
            } else {
                for (int i = Math.round(a.start); i < a.end; i++) {
                    if (i < colors.length) {
                        colors[i] = a.color;
                    }
                }
            }
        }
        invalidate();
    }

    public void reset() {
        actions.clear();
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0;
        }
        invalidate();
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    /**
     * A forward seek fills from position up to min(end, last index), exclusive; position 10 and
     * end 20 paint cells 10 to 19. A reverse seek fills from position down to end + 1. Only the
     * color and end of the open action are recorded.
     */
    public void updateCurrentAction(int color, int end, boolean isSeekReverse) {
        if (!isSeekReverse) {
            int limit = end;
            if (limit > colors.length - 1) {
                limit = colors.length - 1;
            }
            for (int i = Math.round(position); i < limit; i++) {
                colors[i] = color;
            }
        } else {
            for (int i = Math.min(Math.round(position), colors.length - 1); i > end; i--) {
                colors[i] = color;
            }
        }

        if (currentAction != null) {
            currentAction.color = color;
            currentAction.end = end;
            invalidate();
        }
    }

    public void startAction(int pos, int c, boolean isSeekReverse) {
        // A reverse seek starting at 0 begins at the last cell instead, so 101 cells give position
        // 100.
        if(isSeekReverse && pos == 0){
            position = colors.length -1;
        }else {
            position = pos;
        }
        // end stays 0, which extendAction reads as a range that is still open.
        currentAction = new Action(position, c);
        currentAction.color = c;
        currentAction.start = position;
        actions.add(currentAction);
    }

    /**
     * @param pos            seeked location
     * @param isSeekReverse true when seeking backwards, false if it is not
     */
    public void extendAction(float pos, boolean isSeekReverse) {
        // Paints only while the action is still open and has a nonzero color.
        if (currentAction != null && currentAction.end == 0 && currentAction.start >= 0 && currentAction.color != 0) {
            if(!isSeekReverse){
                // i is compared with the float pos, so start 5 and pos 8.5 paint cells 5 to 8.
                for (int i = Math.round(currentAction.start); i <  Math.min(colors.length, pos); i++) {
                    colors[i] = currentAction.color;
                }
            }else {
                for (int i = Math.min(Math.round(currentAction.start), colors.length - 1); i > Math.max(0, pos); i--) {
                    colors[i] = currentAction.color;
                }
            }
            invalidate();
        }
    }

    /**
     * The cells are resized before the actions are applied, so each range indexes the new array. A
     * null list is treated as empty, and the list is copied.
     */
    public void setActions(List<Action> a, int duration) {
        resizeColors(duration);
        if (a == null) {
            a = new ArrayList<>();
        }
        this.actions = new ArrayList<>(a);
        applyActions();
    }


    public void resizeColors(int duration) {
        //it changes size and empty
        int newLength = duration + 1;
        if (newLength == length) {
            return;
        }
        length = newLength;
        // A negative duration falls back to 100 cells with length 0. Any new array starts with
        // every cell unpainted.
        if (newLength < 0) {
            length = 0;
            colors = new int[100];
        } else {
            colors = new int[newLength];
        }
    }


    /**
     * Returns the end of the new last action, 0 if none remain, or -1 if there was nothing to
     * undo.
     */
    public int undo() {
        if (!actions.isEmpty()) {
            actions.remove(actions.size() - 1);
            applyActions();
            if (actions.isEmpty()) {
                return 0;
            } else {
                return actions.get(actions.size() - 1).end;
            }

        } else {
            return -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        offsetX = 0;
        int c = colors[0];
        int offset = 0;
        // draw one rectangle per run of equal colors
        for (int i = 0; i <= colors.length; i++) {
            // A run is flushed when the color changes or the end of the cells is reached, so the final
            // run is drawn too. Cells of color 0 only advance offsetX and leave a gap.
            if (i == colors.length || c != colors[i]) {
                // A run gets its share of the width minus one pixel; 10 of 100 cells on a
                // 500-pixel view gives 49. The next run starts where this one ends.
                int width = Math.max(0, (i - offset) * getWidth() / colors.length - 1);
                if (c != 0) {
                    paint.setColor(c);
                    canvas.drawRect(offsetX, 0, offsetX + width , getHeight(), paint);
                }
                c = i < colors.length ? colors[i] : 0;
                offsetX += width;
                offset = i;
            }
        }
    }

    /**
     * A colored range of cells: start and end are cell indices, and an end of 0 marks a range that
     * is still being extended.
     */
    public static class Action implements Serializable {
        private static final long serialVersionUID = -6414629666962065111L;
        public int color;
        public int start;
        public int end;

        public Action(int start, int color) {
            this.start = start;
            this.color = color;
        }
    }

}
