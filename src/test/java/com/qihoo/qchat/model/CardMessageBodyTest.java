package com.qihoo.qchat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardMessageBodyTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "8.1.9.1029", 8191029, "kuaiya", "test");
    }

    private static String card(String minVersion, int mode) throws Exception {
        JSONObject inner = new JSONObject();
        inner.put("title", "Live now");
        inner.put("text", "come and watch");
        inner.put("guide", "tap to enter");
        inner.put("icon", "default");
        inner.put("url", "app://goto/live?liveid=77");
        inner.put("enter", "Watch");
        inner.put("mode", mode);
        inner.put("minVersion", minVersion);
        JSONObject root = new JSONObject();
        root.put("content", inner.toString());
        root.put("user", new JSONObject().put("user_id", 5));
        return root.toString();
    }

    @Test
    public void cardFieldsComeFromTheNestedContent() throws Exception {
        CardMessageBody body = new CardMessageBody(card("7.9.0", 1));
        assertEquals("Live now", body.getTitle());
        assertEquals("come and watch", body.getSubContent());
        assertEquals("tap to enter", body.getGuide());
        assertEquals("default", body.getPic());
        assertEquals("app://goto/live?liveid=77", body.getSchema());
        assertEquals("Watch", body.getEnter());
        assertTrue(body.isBigCardMode());
        assertFalse(body.isVersionInvalid());
    }

    @Test
    public void cardForNewerClientIsInvalidAndSmallModeIsNotBig() throws Exception {
        CardMessageBody body = new CardMessageBody(card("9.0", 0));
        assertTrue(body.isVersionInvalid());
        assertFalse(body.isBigCardMode());
    }

    @Test
    public void malformedContentLeavesAnEmptyCardThatStaysValid() {
        CardMessageBody body = new CardMessageBody("not json");
        assertNull(body.getTitle());
        assertFalse(body.isVersionInvalid());
        assertEquals("not json", body.toJson());
    }
}
