package com.bralefen.resources.rollingtextview;

/**
 * Where a column of the rolling text stood at the last frame: the character index in its list,
 * how far (0..1) it had moved on to the next, and the overall animation progress (0..1).
 */
public final class PreviousProgress {
    private final int currentIndex;
    private final double offsetPercentage;
    private final double progress;

    public PreviousProgress(int currentIndex, double offsetPercentage, double progress) {
        this.currentIndex = currentIndex;
        this.offsetPercentage = offsetPercentage;
        this.progress = progress;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public double getOffsetPercentage() {
        return offsetPercentage;
    }

    public double getProgress() {
        return progress;
    }
}
