/*
 * Immutable value holding a column's animation position as an index, an offset fraction and a
 * progress value; CharOrderStrategy.computeNextProgress returns one. Equality and hashing cover
 * all three fields, so two instances built from the same numbers are interchangeable as map keys
 * or in comparisons.
 */
package com.bralefen.resources.rollingtextview;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NextProgress {
    private final int currentIndex;

    private final double offsetPercentage;

    private final double progress;

    public NextProgress(int currentIndex, double offsetPercentage, double progress) {
        this.currentIndex = currentIndex;
        this.offsetPercentage = offsetPercentage;
        this.progress = progress;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }

    public final double getOffsetPercentage() {
        return this.offsetPercentage;
    }

    public final double getProgress() {
        return this.progress;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof NextProgress) {
                NextProgress nextProgress = (NextProgress) obj;
                // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which
                // matches the bit-based hashCode below, so equal objects always hash alike.
                if (this.currentIndex != nextProgress.currentIndex || Double.compare(this.offsetPercentage, nextProgress.offsetPercentage) != 0 || Double.compare(this.progress, nextProgress.progress) != 0)
                    return false;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        long l;
        int i = this.currentIndex;
        l = Double.doubleToLongBits(this.offsetPercentage);
        // Folds the 64 bits of the double into an int by XORing the high half into the low half,
        // the same mix Double.hashCode uses.
        int j = (int) (l ^ l >>> 32);
        l = Double.doubleToLongBits(this.progress);
        return ((i * 31 + j) * 31 + (int) (l ^ l >>> 32));
    }

    @Override
    @NotNull
    public String toString() {
        return "NextProgress(currentIndex=" + this.currentIndex + ", offsetPercentage=" + this.offsetPercentage + ", progress=" + this.progress + ")";
    }
}
