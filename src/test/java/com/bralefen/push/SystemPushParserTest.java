package com.bralefen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped vendor push (the push jump screen hands over its payload) becomes the screen to open. */
@RunWith(RobolectricTestRunner.class)
public class SystemPushParserTest {

    @Test
    public void liveStartGoesToTheRoomAndHandledTypesOpenNothing() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        SystemPushParser parser = new SystemPushParser();

        Intent live = parser.getIntentByPushContent("{\"type\":2,\"traceid\":\"t1\",\"text\":\"Mo is live\","
                + "\"extends\":{\"liveid\":\"8801\",\"userid\":\"50002\",\"tjdot\":\"d1\"}}");
        assertEquals(ActivityJumpCenter.class.getName(), live.getComponent().getClassName());
        assertEquals("8801", live.getStringExtra("playtid"));
        assertEquals("50002", live.getStringExtra("userid"));

        // the account-state push and type 20000 are handled in place: no screen
        assertNull(parser.getIntentByPushContent("{\"type\":67,\"traceid\":\"t2\",\"extends\":{\"type\":1}}"));
        assertNull(parser.getIntentByPushContent("{\"type\":20000,\"traceid\":\"t3\"}"));
        // a private message whose inner type has no wording is dropped
        assertNull(parser.getIntentByPushContent("{\"type\":39,\"traceid\":\"t4\",\"text\":\"{\\\"type\\\":77,\\\"text\\\":\\\"x\\\"}\"}"));
    }
}
