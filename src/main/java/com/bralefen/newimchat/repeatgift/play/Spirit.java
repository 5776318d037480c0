/*
 * Holds one sprite's cubic Bezier path (start, two control points, end) with its current position
 * and progress; SpiritSurFaceView sets the path through init and randomizeControlPoints, then
 * advances progress and position each frame.
 */
package com.bralefen.newimchat.repeatgift.play;

import com.bralefen.utils.DisplayUtils;

import java.util.Random;

public class Spirit {
    /**
     * Climbs from 0 to at least 1; once it reaches 1 the view sets active to false and stops
     * drawing this sprite.
     */
    public float progress = 0f;
    public boolean active = true;

    public void reset() {
        // No implementation
    }

    public void randomizeControlPoints(float width, float height) {
        control1X = (float) (Math.random() * width);
        control1Y = (float) (Math.random() * height);
        control2X = (float) (Math.random() * width);
        control2Y = (float) (Math.random() * height);
        // If the two control points land on the same spot, both are picked again, recursing until
        // they differ.
        if (control1X == control2X && control1Y == control2Y) {
            randomizeControlPoints(width, height);
        }
    }

    /**
     * Start is a random x at y = DisplayUtils.dip2px(-200.0F); end is another random x at y =
     * viewHeight. Random.nextInt needs viewWidth of at least 1.
     */
    public void init(float viewWidth, float viewHeight) {
        Random r = new Random();
        startX = (float) r.nextInt((int) viewWidth);
        startY = DisplayUtils.dip2px(-200.0F);
        endX = (float) new Random().nextInt((int) viewWidth);
        endY = viewHeight;
        // The position starts at the path start, so the first drawn frame shows the sprite there.
        setPosition(startX, startY);
    }

    public void setPosition(float startX2, float startY2) {
        posX = startX2;
        posY = startY2;
    }

    public float startX;
    public float startY;
    public float control1X;
    public float control1Y;
    public float control2X;
    public float control2Y;
    public float endX;
    public float endY;
    public float posX;
    public float posY;
}
