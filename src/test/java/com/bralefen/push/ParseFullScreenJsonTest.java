/*
 * Checks the chat's full-screen keyword rule over time: a keyword sent 100 times returns its
 * image, 100 more sends within the wait return nothing, and after the main looper is advanced past
 * two minutes the same 100 sends return the image again.
 */
package com.bralefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The chat's full-screen keyword effect, built and fed as the room's chat list does. */
@RunWith(RobolectricTestRunner.class)
public class ParseFullScreenJsonTest {

    /**
     * Calls parse the given number of times and returns only the last result, so the earlier hits
     * are not checked.
     */
    private static String hit(ParseFullScreenJson parser, String text, int times) {
        String image = null;
        for (int i = 0; i < times; i++) {
            image = parser.parse(text);
        }
        return image;
    }

    @Test
    public void aKeywordTriggersAgainAfterTheTwoMinuteWait() {
        // The parser is built from the stored full-screen config, and the test takes its first
        // keyword and image from it.
        ParseFullScreenJson parser = new ParseFullScreenJson(PreferenceManager.getFullScreenConfig());
        String word = parser.keywords[0];
        assertEquals(parser.keyImages[0], hit(parser, word, 100));
        assertNull(hit(parser, word, 100)); // paused

        // 121 seconds is one more than two minutes, so the wait has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertEquals(parser.keyImages[0], hit(parser, word, 100));
    }
}
