/*
 * Stands in as a SealedAnchor that carries nothing but an int index, which serves as its id, its
 * equality key and its hash. Instances never change: copyWithIndex and withIndex both return a
 * fresh placeholder.
 */
package com.bralefen.knightgroup.fragment.anchor.top;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaceHolder extends SealedAnchor {
    // Never assigned, so a placeholder always reports false.
    private boolean enabled;
    private final int index;

    public PlaceHolder(int i) {
        super();
        this.index = i;
    }

    @Override
    @NotNull
    public SealedAnchor copyWithIndex(int i) {
        return withIndex(i);
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public long getId() {
        return this.index;
    }

    public final int getIndex() {
        return this.index;
    }

    @NotNull
    public final PlaceHolder withIndex(int i) {
        return new PlaceHolder(i);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PlaceHolder) {
            return this.index == ((PlaceHolder) obj).index;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.index;
    }

    @Override
    @NotNull
    public String toString() {
        return "PlaceHolder(index=" + this.index + ')';
    }
}
