package com.bralefen.resources.rollingtextview.strategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every column rolls the same way. Within an order the column passes every character from the
 * old to the new one going forward (round the end of the order if need be); the excluded
 * characters (and columns with no order) change in one step.
 */
public class KeepCharDirectionStrategy extends SimpleCharOrderStrategy {

    private final Direction direction;
    private final List<Character> exclude;

    public KeepCharDirectionStrategy(@NotNull Direction direction, @NotNull List<Character> exclude) {
        this.direction = direction;
        this.exclude = exclude;
    }

    @NotNull
    @Override
    public Pair<List<Character>, Direction> resolveOrder(char currentChar, char targetChar, int index,
                                                         @Nullable Iterable<Character> order) {
        if (currentChar == targetChar) {
            return new Pair<>(Collections.singletonList(targetChar), direction);
        }
        if (order == null || exclude.contains(currentChar) || exclude.contains(targetChar)) {
            List<Character> list = new ArrayList<>(2);
            list.add(currentChar);
            list.add(targetChar);
            return new Pair<>(list, direction);
        }
        List<Character> all = new ArrayList<>();
        for (Character c : order) {
            all.add(c);
        }
        int from = all.indexOf(currentChar);
        if (from < 0 || !all.contains(targetChar)) {
            return resolveOrder(currentChar, targetChar, index, null);
        }
        List<Character> list = new ArrayList<>();
        for (int i = from; ; i = (i + 1) % all.size()) {
            list.add(all.get(i));
            if (all.get(i) == targetChar) {
                break;
            }
        }
        return new Pair<>(list, direction);
    }
}
