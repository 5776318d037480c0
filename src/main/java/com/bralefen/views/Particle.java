package com.bralefen.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One flying piece of the vote effect: a small copy of a bitmap that starts at a point, moves by
 * its velocity each frame it is drawn, fades as its life runs out and dies when its life is over
 * or it leaves the screen.
 */
public class Particle {

    private final Bitmap bitmap;
    private final int screenWidth;
    private final int screenHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float x;
    private float y;
    private float velocityX;
    private float velocityY;
    private float size;
    private float life;
    private float lifeStep;

    public Particle(Bitmap bitmap, int screenWidth, int screenHeight) {
        this.bitmap = bitmap;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /** lifeFactor in 0..1 makes the piece live longer (fewer frames lose less life). */
    public void init(float startX, float startY, float velocityY, float velocityX, float size, float lifeFactor) {
        this.x = startX;
        this.y = startY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.size = size;
        this.life = 1f;
        this.lifeStep = 0.01f + 0.02f * (1f - Math.max(0f, Math.min(lifeFactor, 1f)));
    }

    public boolean isAlive() {
        return life > 0 && x > -size && x < screenWidth + size && y < screenHeight + size;
    }

    /** Draws the piece where it is, then moves it one frame on. */
    public void draw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled() && y >= -size) {
            paint.setAlpha((int) (255 * Math.max(0f, life)));
            rect.set(x, y, x + size, y + size);
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
        x += velocityX;
        y += velocityY;
        life -= lifeStep;
    }

    /** The bitmap is shared by all pieces and stays; only this piece's state goes. */
    public void release() {
        life = 0;
    }
}
