// Stand-in for MediaPipe (com.google.mediapipe.framework.AppTextureFrame): a GL texture handed to a graph, with an in-use flag.
package com.google.mediapipe.framework;

public class AppTextureFrame {
    private final int textureName;
    private final int width;
    private final int height;
    private long timestamp = Long.MIN_VALUE;
    private boolean inUse;

    public AppTextureFrame(int textureName, int width, int height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTextureName() {
        return textureName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized void setInUse() {
        inUse = true;
    }

    /** The consumer is done with the texture. */
    public synchronized void release() {
        inUse = false;
        notifyAll();
    }

    /** Blocks until the last consumer has released the frame. */
    public synchronized void waitUntilReleased() throws InterruptedException {
        while (inUse) {
            wait();
        }
    }
}
