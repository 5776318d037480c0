/*
 * Builds the intent the push receiver sends on a tap. Its JSON body has type 2, and its extends
 * object holds a liveid and a userid. PushActivityJumpCenter is started with that intent and is
 * already finishing after setup. After five seconds of looper time it must have started
 * ActivityJumpCenter with playtid set to the liveid.
 */
package com.ixvavan.kuaiya.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.push.xiaomi.XiaomiPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A tapped Xiaomi push, as XiaomiPushReceiver hands it on, opens the live. */
@RunWith(RobolectricTestRunner.class)
public class PushActivityJumpCenterTest {

    @Test
    public void livePushOpensTheRoom() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The phone state and storage permissions are granted before the activity is built, so
        // setup runs as if the app already holds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent tap = new Intent("action.com.bralefen.XIAOMI_PUSH_JUMP").putExtra(XiaomiPushReceiver.EXTRA_XIAOMI_CONTENT,
                "{\"type\":2,\"traceid\":\"t1\",\"text\":\"Mo is live\",\"extends\":{\"liveid\":\"8801\",\"userid\":\"50002\"}}");
        PushActivityJumpCenter screen = Robolectric.buildActivity(PushActivityJumpCenter.class, tap).setup().get();

        // the room waits up to five seconds for the push agent to come up
        assertTrue(screen.isFinishing());
        // The room intent is looked up only after five seconds of main-looper time, although the
        // screen was already finishing before that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent room = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityJumpCenter.class.getName(), room.getComponent().getClassName());
        // liveid 8801 from the extends object comes back as the playtid extra.
        assertEquals("8801", room.getStringExtra("playtid"));
    }
}
