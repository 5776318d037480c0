/*
 * Parses JSON text into the Gift bean and into lists of it through JSONUtils, writes a bean back,
 * and checks that text which cannot be mapped gives null.
 */
package com.engine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    /**
     * Public fields are matched by JSON key; relay carries the Ignore mark from com.engine.gson.
     */
    public static class Gift {
        public int giftid;
        public String giftname;
        @com.engine.gson.Ignore
        public String relay;
    }

    @Test
    public void parsesServerBeansAndListsAndWritesThemBack() {
        // The key extra has no field, so it is dropped without an error.
        Gift gift = JSONUtils.fromJson(Gift.class, "{\"giftid\":7,\"giftname\":\"rose\",\"extra\":1}");
        assertEquals(7, gift.giftid);
        assertEquals("rose", gift.giftname);

        List<Gift> list = JSONUtils.fromJsonArray(Gift[].class, "[{\"giftid\":1},{\"giftid\":2}]");
        assertEquals(2, list.size());
        assertEquals(2, list.get(1).giftid);

        assertEquals(7, JSONUtils.fromJson(Gift.class, JSONUtils.toJson(gift)).giftid);

        // an @Ignore field is neither read nor written
        Gift marked = JSONUtils.fromJson(Gift.class, "{\"giftid\":3,\"relay\":\"r\"}");
        assertNull(marked.relay);
        marked.relay = "x";
        // giftname is null and relay is ignored, so only giftid appears in the output.
        assertEquals("{\"giftid\":3}", JSONUtils.toJson(marked));
    }

    @Test
    public void emptyOrUnmappableTextGivesNull() {
        // optString("...") of a missing field hands in "", HeadLineFeed skips entries that give null
        assertNull(JSONUtils.fromJson(Gift.class, ""));
        assertNull(JSONUtils.fromJson(Gift.class, "not json"));
        // An array where an object is expected gives null, and so does an object where an array is
        // expected, on the next line.
        assertNull(JSONUtils.fromJson(Gift.class, "[1,2]"));
        assertNull(JSONUtils.fromJsonArray(Gift[].class, "{\"giftid\":1}"));
    }
}
