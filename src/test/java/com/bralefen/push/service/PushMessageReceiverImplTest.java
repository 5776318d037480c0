/*
 * Hands the receiver a tapped vivo notification message carrying a skip link and a parameter map,
 * then inspects the activity it starts. The checks cover the action string, the new-task flag, and
 * the link and the map's "d" entry copied into extras.
 */
package com.bralefen.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralefen.env.AppEnvLite;
import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverImplTest {

    @Test
    public void aTappedVivoNotificationOpensThePushJumpWithItsLinkAndParameter() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The first argument becomes the skip content, and the map's "d" value is what ends up
        // under EXTRA_VIVO_PARAM.
        new PushMessageReceiverImpl().onNotificationMessageClicked(RuntimeEnvironment.getApplication(),
                new UPSNotificationMessage("https://h.app.example/live?id=1001", Collections.singletonMap("d", "{\"liveid\":\"1001\"}")));

        // Robolectric records started activities on the application's shadow; this takes the one
        // the click handler started.
        Intent jump = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("action.com.bralefen.VIVO_PUSH_JUMP", jump.getAction());
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, and the
        // bit test finds it among any other flags.
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("https://h.app.example/live?id=1001", jump.getStringExtra(PushMessageReceiverImpl.EXTRA_VIVO_SKIP_CONTENT));
        assertEquals("{\"liveid\":\"1001\"}", jump.getStringExtra(PushMessageReceiverImpl.EXTRA_VIVO_PARAM));
    }
}
