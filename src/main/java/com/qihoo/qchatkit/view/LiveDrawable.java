/*
 * Draws a one-row banner with a right-aligned arrow, up to four overlapping avatar icons each
 * ringed by a white outline, and a text line with the number of live members. The constructor
 * stores the icons, then calls initData, initPaint and initRect in that order, because initRect
 * reads the resources and dimensions from initData and measures text with the paint from
 * initPaint. All geometry is computed once in the constructor, and draw only paints the cached
 * rects.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class LiveDrawable extends Drawable {
    private final int AVATAR_RECT_COUNT = 4;
    private String content = "正在直播";
    private int viewWidth;
    private int viewHeight;
    private float contentStartY;
    private int number;
    private Rect rightRect;
    private Rect contentRect;
    private ArrayList<Drawable> iconList;
    private List<Rect> rectList;
    private List<RectF> OutLineRectList;
    private Paint contentPaint;
    private Resources resources;
    private int leftIconHeight;

    private Drawable rightDrawable;

    private int windowWidth;

    private int iconCount;


    private Paint OutLinePaint = new Paint();
    private int OutLineHeight;

    private float OutLineR;

    private Context context;

    public LiveDrawable(Context context, int number, ArrayList<BitmapDrawable> icons, int windowWidth) {
        this.context = context;
        this.number = number;
        this.windowWidth = windowWidth;

        // The slot count is the smaller of the icon count and four, and the three parallel lists
        // are sized to it.
        iconCount = Math.min(icons.size(), AVATAR_RECT_COUNT);
        rectList = new ArrayList<>(iconCount);
        OutLineRectList = new ArrayList<>(iconCount);
        iconList = new ArrayList<>(iconCount);
        for (BitmapDrawable bitmapDrawable : icons) {
            // only as many icons as there are avatar slots
            if (iconList.size() >= iconCount)
                break;
            // A null bitmap is replaced by the default head drawable, so every filled slot has
            // something to draw.
            if (bitmapDrawable == null)
                iconList.add(context.getResources().getDrawable(R.drawable.default_head));
            else iconList.add(bitmapDrawable);
        }
        OutLinePaint.setColor(Color.WHITE);

        // Outline thickness in pixels: each outline rect is this much larger than its avatar on
        // every side.
        OutLineHeight = Tools.dip2px(context, 1.5f);
        initData();
        initPaint();
        initRect();
        invalidateSelf();
    }


    private void initData() {
        resources = context.getResources();
        viewHeight = resources.getDimensionPixelSize(R.dimen.T19);
        viewWidth = windowWidth;
        // Replaces the initial content with text that embeds the member count; initRect measures
        // this string, so it must be set before that call.
        content = new StringBuffer().append("有").append(number).append("个成员正在直播").toString().trim();

        leftIconHeight = resources.getDimensionPixelSize(R.dimen.T15);

        rightDrawable = resources.getDrawable(R.drawable.arrow_right);


    }

    private void initPaint() {
        contentPaint = new Paint();
        contentPaint.setAntiAlias(true);
        contentPaint.setColor(resources.getColor(R.color.FC2));
        contentPaint.setTextSize(resources.getDimension(R.dimen.T13));

    }

    private void initRect() {

        //初始化右侧箭头
        rightRect = new Rect();
        int height = rightDrawable.getMinimumHeight();
        int width = rightDrawable.getMinimumWidth();

        // The arrow is centered vertically in the banner height, with its right edge a T16 gap
        // inside the window width.
        rightRect.top = (viewHeight - height) / 2;
        rightRect.bottom = rightRect.top + height;

        rightRect.right = viewWidth - resources.getDimensionPixelSize(R.dimen.T16);
        rightRect.left = rightRect.right - width;


        //初始化中间文字

        contentRect = new Rect();
        contentPaint.getTextBounds(content, 0, content.length(), contentRect);
        // This is the text baseline: half of banner height plus text height roughly centers the
        // glyphs, and the sum is divided as ints before becoming a float, so an odd sum drops its
        // half pixel.
        contentStartY = (viewHeight + contentRect.height()) / 2;


        int width1 = resources.getDimensionPixelSize(R.dimen.T15);
        int ComDis = resources.getDimensionPixelSize(R.dimen.T16);
        int left = resources.getDimensionPixelSize(R.dimen.T16);
        int top = (viewHeight - leftIconHeight) / 2;
        int right = left + width1;
        int bottom = top + leftIconHeight;
        rectList.add(new Rect(left, top, right, bottom));
        OutLineRectList.add(new RectF(left - OutLineHeight, top - OutLineHeight, right + OutLineHeight, bottom + OutLineHeight));
        // The radius is half the outline height, and the avatar's width and height both come from
        // T15, so each outline is drawn as a circle.
        OutLineR = OutLineRectList.get(0).height() / 2;


        for (int i = 1; i < iconCount; i++) {
            // The left edge works out to left+(T15−T16)*i, so each slot shifts by T15 minus T16;
            // e.g. with T15=30 and T16=10 the lefts are 10, 30, 50, 70 and each 30-wide icon
            // overlaps the next by 10.
            int start = left - ComDis * i;
            int left1 = start + width1 * i;
            int right1 = left1 + width1;
            rectList.add(new Rect(left1, top, right1, bottom));
            OutLineRectList.add(new RectF(left1 - OutLineHeight, top - OutLineHeight, right1 + OutLineHeight, bottom + OutLineHeight));
        }


    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        rightDrawable.setBounds(rightRect);
        rightDrawable.draw(canvas);
        Drawable icon;
        int index = iconList.size() - 1;
        // With more than four members and all four slots filled, the fourth avatar is replaced by
        // the "more" image; this check runs on every draw.
        if (number > 4 && iconList.size() == 4) {
            iconList.remove(index);
            iconList.add(resources.getDrawable(R.drawable.chat_live_more));
        }
        // Painting runs from the last slot down to the first, so slot 0 ends on top where icons
        // overlap, and each outline goes under its icon so only its rim shows.
        for (int i = index; i >= 0; i--) {
            icon = iconList.get(i);
            canvas.drawRoundRect(OutLineRectList.get(i), OutLineR, OutLineR, OutLinePaint);
            icon.setBounds(rectList.get(i));
            icon.draw(canvas);
        }
        // Text starts a T16 gap after the last slot rect; with no icons, rectList still holds the
        // first slot, so the text start stays the same.
        int x = rectList.get(rectList.size() - 1).right + resources.getDimensionPixelSize(R.dimen.T16);
        canvas.drawText(content, x, contentStartY, contentPaint);

    }


    /**
     * Alpha and color filters are ignored, because draw never applies them.
     */
    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

}
