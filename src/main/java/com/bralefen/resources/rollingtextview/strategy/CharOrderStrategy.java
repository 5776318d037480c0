/*
 * Strategy for rolling text: for each character position it picks the list of characters a column
 * scrolls through and the scroll direction, going from the current text to the next text using the
 * supplied character orders. It also steps a column's progress at a given frame rate; prepare and
 * reset give an implementation hooks to set up and clear its own state.
 */
package com.bralefen.resources.rollingtextview.strategy;

import com.bralefen.resources.rollingtextview.NextProgress;
import com.bralefen.resources.rollingtextview.PreviousProgress;

import java.util.Collection;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface CharOrderStrategy {

    @NotNull
    Pair<List<Character>, Direction> computeCharOrder(@NotNull CharSequence text, @NotNull CharSequence nextText, int index, @NotNull List<? extends Collection<Character>> orders);

    @NotNull
    NextProgress computeNextProgress(@NotNull PreviousProgress previousProgress, int columnIndex, @NotNull List<? extends List<Character>> columns, int fps);

    void prepare(@NotNull CharSequence text, @NotNull CharSequence nextText, @NotNull List<? extends Collection<Character>> orders);

    void reset();
}
