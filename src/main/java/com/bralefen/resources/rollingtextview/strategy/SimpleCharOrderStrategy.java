package com.bralefen.resources.rollingtextview.strategy;

import com.bralefen.resources.rollingtextview.NextProgress;
import com.bralefen.resources.rollingtextview.PreviousProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Texts are lined up by their right ends (a shorter text is padded with blanks in front). Each
 * column rolls from its old to its new character as {@link #resolveOrder} says; here: straight
 * from old to new, downwards.
 */
public class SimpleCharOrderStrategy implements CharOrderStrategy {

    public static final char EMPTY = ' ';

    static char charAt(CharSequence text, int index, int length) {
        int pad = length - text.length();
        return index < pad ? EMPTY : text.charAt(index - pad);
    }

    /** The characters the column rolls through, old first, and the way it rolls. */
    @NotNull
    public Pair<List<Character>, Direction> resolveOrder(char currentChar, char targetChar, int index,
                                                         @Nullable Iterable<Character> order) {
        if (currentChar == targetChar) {
            return new Pair<>(Collections.singletonList(targetChar), Direction.SCROLL_DOWN);
        }
        List<Character> list = new ArrayList<>(2);
        list.add(currentChar);
        list.add(targetChar);
        return new Pair<>(list, Direction.SCROLL_DOWN);
    }

    @NotNull
    @Override
    public Pair<List<Character>, Direction> computeCharOrder(@NotNull CharSequence text, @NotNull CharSequence nextText,
                                                             int index, @NotNull List<? extends Collection<Character>> orders) {
        int length = Math.max(text.length(), nextText.length());
        char from = charAt(text, index, length);
        char to = charAt(nextText, index, length);
        Collection<Character> order = null;
        for (Collection<Character> o : orders) {
            if (o.contains(from) && o.contains(to)) {
                order = o;
                break;
            }
        }
        return resolveOrder(from, to, index, order);
    }

    /** The column's place at progress (0..1): its list is passed through evenly. */
    @NotNull
    @Override
    public NextProgress computeNextProgress(@NotNull PreviousProgress previousProgress, int columnIndex,
                                            @NotNull List<? extends List<Character>> columns, int fps) {
        int size = columns.get(columnIndex).size();
        double progress = Math.max(0, Math.min(1, previousProgress.getProgress()));
        double position = progress * (size - 1);
        int index = (int) Math.floor(position);
        if (index >= size - 1) {
            return new NextProgress(size - 1, 0, progress);
        }
        return new NextProgress(index, position - index, progress);
    }

    @Override
    public void prepare(@NotNull CharSequence text, @NotNull CharSequence nextText,
                        @NotNull List<? extends Collection<Character>> orders) {
    }

    @Override
    public void reset() {
    }
}
