/*
 * Builds each column's character sequence by cutting the span between the current and target
 * characters out of a known order. It scrolls down when the target comes later in that order and
 * up, with the span reversed, when it comes earlier.
 */
package com.bralefen.resources.rollingtextview.strategy;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NormalAnimationStrategy extends SimpleCharOrderStrategy {
    /**
     * Keeps elements whose zero-based position lies in the inclusive range i..j; for order
     * a,b,c,d,e with i=1 and j=3 the result is b,c,d.
     */
    private final <T> List<T> filterRange(Iterable<? extends T> itable, int i, int j) {
        ArrayList result = new ArrayList();
        int k = 0;
        for (Object element : itable) {
            int m = k + 1;
            // The counter only goes negative after int overflow, which makes this throw.
            if (k < 0)
                CollectionsKt.throwIndexOverflow();
            if ((i <= k && j >= k) ? true : false)
                result.add(element);
            k = m;
        }
        return result;
    }

    @Override
    @NotNull
    public Pair<List<Character>, Direction> resolveOrder(char currentChar, char targetChar, int index, @Nullable Iterable<Character> order) {
        // An unchanged character yields a one-element column, so it does not roll.
        if (currentChar == targetChar)
            return TuplesKt.to(CollectionsKt.listOf(Character.valueOf(targetChar)), Direction.SCROLL_DOWN);
        if (order == null)
            return TuplesKt.to(CollectionsKt.listOf(new Character[]{Character.valueOf(currentChar), Character.valueOf(targetChar)}), Direction.SCROLL_DOWN);
        // The index parameter is reused to hold the position of the current character in the
        // order; indexOf returns -1 for a character that is absent.
        index = CollectionsKt.indexOf(order, Character.valueOf(currentChar));
        int j = CollectionsKt.indexOf(order, Character.valueOf(targetChar));
        // With order 0..9: current '2', target '5' gives 2,3,4,5 scrolling down; current '5',
        // target '2' gives 2..5 reversed to 5,4,3,2 scrolling up.
        if (index < j)
            return TuplesKt.to(filterRange(order, index, j), Direction.SCROLL_DOWN);
        return TuplesKt.to(CollectionsKt.reversed(filterRange(order, j, index)), Direction.SCROLL_UP);
    }
}
