package com.bralefen.live.view.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import com.bralefen.utils.DisplayUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sticker laid over the live picture: its images (config), its place in the sticker view (mRect)
 * and the state of the finger moving it. StickerView draws and drags it; the render engine's
 * StickWidget shows the same images in the stream, and capture gives the sticker as a picture.
 */
public abstract class Sticker {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT = 1;

    /** Moves shorter than this, in pixels, still count as a tap. */
    private static final int TOUCH_SLOP = DisplayUtils.dpToPx(5);

    public final RectF mRect = new RectF();
    public StickerConfig mConfig;
    public float mThirdHeight;
    public boolean isLocalImage;
    public boolean needDrawBorder;

    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private final Map<String, Bitmap> frames = new HashMap<>();
    private final long startTime = SystemClock.uptimeMillis();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Sticker() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DisplayUtils.dpToPx(1));
    }

    public abstract int getType();

    public void setConfig(StickerConfig config) {
        mConfig = config;
    }

    public StickerConfig getConfig() {
        return mConfig;
    }

    public RectF getRect() {
        return mRect;
    }

    /** Places the sticker's top left corner at x, y in its config size. */
    public void setPosition(int x, int y) {
        int w = mConfig == null ? 0 : mConfig.size_x;
        int h = mConfig == null ? 0 : mConfig.size_y;
        mRect.set(x, y, x + w, y + h);
        mThirdHeight = h / 3f;
    }

    public boolean isPointInRect(float x, float y) {
        return mRect.contains(x, y);
    }

    public void setNeedDrawBorder(boolean needDrawBorder) {
        this.needDrawBorder = needDrawBorder;
    }

    public float centerX() {
        return mRect.centerX();
    }

    public float centerY() {
        return mRect.centerY();
    }

    /** A finger goes down at x, y: the drag and the tap test start from here. */
    public void onDown(float x, float y) {
        downX = lastX = x;
        downY = lastY = y;
    }

    /** The finger moved to x, y: the sticker follows it without leaving a width x height view. */
    public void onMove(float x, float y, int width, int height) {
        float dx = x - lastX;
        float dy = y - lastY;
        lastX = x;
        lastY = y;
        if (mRect.left + dx < 0) {
            dx = -mRect.left;
        } else if (width > 0 && mRect.right + dx > width) {
            dx = width - mRect.right;
        }
        if (mRect.top + dy < 0) {
            dy = -mRect.top;
        } else if (height > 0 && mRect.bottom + dy > height) {
            dy = height - mRect.bottom;
        }
        mRect.offset(dx, dy);
    }

    /** Whether the finger has gone farther than a tap from where it went down. */
    public boolean isMove(float x, float y) {
        return Math.abs(x - downX) > TOUCH_SLOP || Math.abs(y - downY) > TOUCH_SLOP;
    }

    /** Whether the finger lifted at x, y ends a tap on this sticker. */
    public boolean isClick(float x, float y) {
        return !isMove(x, y) && isPointInRect(x, y);
    }

    /** The frame to show now: the images follow each other every config duration. */
    protected Bitmap currentFrame() {
        List<String> images = mConfig == null ? null : mConfig.imageList;
        if (images == null || images.isEmpty()) {
            return null;
        }
        int duration = Math.max(1, mConfig.duration);
        int index = (int) ((SystemClock.uptimeMillis() - startTime) / duration % images.size());
        String path = images.get(index);
        Bitmap bitmap = frames.get(path);
        if (bitmap == null && !frames.containsKey(path)) {
            bitmap = BitmapFactory.decodeFile(path);
            frames.put(path, bitmap);
        }
        return bitmap;
    }

    /** Draws the content into the rectangle (the sticker's own place or a capture). */
    protected void drawContent(Canvas canvas, RectF rect) {
        Bitmap frame = currentFrame();
        if (frame != null) {
            canvas.drawBitmap(frame, null, rect, paint);
        }
    }

    public void onDraw(Canvas canvas) {
        drawContent(canvas, mRect);
        if (needDrawBorder) {
            canvas.drawRect(mRect, borderPaint);
        }
    }

    /** The sticker as a picture of its current size, or null while it has no size. */
    public Bitmap capture() {
        int w = Math.round(mRect.width());
        int h = Math.round(mRect.height());
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(bitmap), new RectF(0, 0, w, h));
        return bitmap;
    }
}
