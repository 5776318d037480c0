/*
 * Holds shared state for two tag lists, each with an index starting at -1 and a boolean flag. All
 * of it lives in static fields, so every access through instance sees the same values. The getters
 * return the live lists, so a caller that adds to one changes the shared state directly. reset
 * clears both lists and both flags and sets firstIndex back to -1.
 */
package com.bralefen.tagging.bean;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TagManager {
    @NotNull
    public static final TagManager instance = new TagManager();

    private TagManager() {
    }

    @NotNull
    private static final List<Tag> firstList = new ArrayList();

    @NotNull
    private static final List<Tag> secondList = new ArrayList();

    /**
     * -1 stands for no index set; reset restores firstIndex to this value.
     */
    private static int firstIndex = -1;
    private static int secondIndex = -1;
    private static boolean firstFlag = false;
    private static boolean secondFlag = false;

    public final void reset() {
        firstIndex = -1;
        firstFlag = false;
        firstList.clear();
        secondFlag = false;
        secondList.clear();
    }

    @NotNull
    public final List<Tag> getFirstList() {
        return firstList;
    }

    @NotNull
    public final List<Tag> getSecondList() {
        return secondList;
    }

    public final int getFirstIndex() {
        return firstIndex;
    }

    public final int getSecondIndex() {
        return secondIndex;
    }

    public final boolean isFirstFlag() {
        return firstFlag;
    }

    public final boolean isSecondFlag() {
        return secondFlag;
    }

    public final void setFirstFlag(boolean flag) {
        firstFlag = flag;
    }

    public final void setSecondFlag(boolean flag) {
        secondFlag = flag;
    }

    public final void setFirstIndex(int index) {
        firstIndex = index;
    }

    public final void setSecondIndex(int index) {
        secondIndex = index;
    }
}
