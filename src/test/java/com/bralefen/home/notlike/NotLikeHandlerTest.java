/*
 * Tests NotLikeHandler on lists of strings through a helper that shifts indices by one header row.
 * replace swaps the disliked feed for the first one whose position is at least the screen end plus
 * 4, or returns null if none exists. replaceWith takes the first fetched feed, removing it from
 * the fetched list, or drops the disliked feed if nothing was fetched.
 */
package com.bralefen.home.notlike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NotLikeHandlerTest {

    /** Adapter positions are the list indices plus one header row. */
    private final NotLikeHandler.NotLikeHelper<String> helper = new NotLikeHandler.NotLikeHelper<String>() {
        @Override
        public int mapPosition(int index) {
            // For example, "c" at index 2 is at adapter position 3.
            return index + 1;
        }

        @Override
        public int positionOf(String item) {
            // Never finds an item.
            return -1;
        }
    };

    @Test
    public void dislikedFeedIsReplacedByTheFirstOneWellBelowTheScreen() {
        List<String> feeds = Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h");
        // Screen ends at adapter position 3 (feed "c"); a replacement must be at position 7 or more.
        List<String> replaced = new NotLikeHandler<>(feeds, 1, 3, helper, 4).replace();
        // "b" at index 1 is replaced by "g" (index 6, position 7 = 3 + 4), and "g" leaves its old
        // place.
        assertEquals(Arrays.asList("a", "g", "c", "d", "e", "f", "h"), replaced);

        // With the screen ending at 6, a position of 10 (index 9) would be needed, but the list
        // has only eight feeds, so the result is null.
        assertNull(new NotLikeHandler<>(feeds, 1, 6, helper, 4).replace());
    }

    @Test
    public void fetchedFeedTakesThePlaceOrTheDislikedFeedGoes() {
        List<String> feeds = Arrays.asList("a", "b", "c");
        List<String> fetched = new ArrayList<>(Arrays.asList("x", "y"));
        // "x" takes "b"'s place and is removed from fetched, leaving "y".
        assertEquals(Arrays.asList("a", "x", "c"), new NotLikeHandler<>(feeds, 1, 2, helper, 4).replaceWith(fetched));
        assertEquals(Arrays.asList("y"), fetched);

        // With nothing fetched, "b" is simply removed.
        assertEquals(Arrays.asList("a", "c"), new NotLikeHandler<>(feeds, 1, 2, helper, 4).replaceWith(new ArrayList<>()));
    }
}
