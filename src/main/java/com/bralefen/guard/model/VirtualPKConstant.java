/*
 * Exposes one shared instance whose getter returns three dot strings, each five characters wide
 * with trailing spaces.
 */
package com.bralefen.guard.model;

import org.jetbrains.annotations.NotNull;

public final class VirtualPKConstant {
    @NotNull
    public static final VirtualPKConstant instance = new VirtualPKConstant();
    @NotNull
    private static final String[] dotFrames = new String[]{"...  ", ".... ", "....."};

    private VirtualPKConstant() {
    }

    @NotNull
    public final String[] getDotFrames() {
        return dotFrames;
    }
}
