/*
 * Feeds the same three intents to two receivers and counts their callbacks. The home-key receiver
 * fires only for ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey, while the home-key-and-lock
 * receiver fires for that and also for ACTION_SCREEN_OFF.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyEventBroadCastReceiverLiteTest {

    @Test
    public void onlyTheHomeKeyOrTheScreenGoingOffCount() {
        AtomicInteger home = new AtomicInteger();
        AtomicInteger homeOrLock = new AtomicInteger();
        HomeKeyEventBroadCastReceiverLite homeReceiver = new HomeKeyEventBroadCastReceiverLite(home::incrementAndGet);
        HomeKeyAndLockScreenEventBroadCastReceiverLite lockReceiver =
                new HomeKeyAndLockScreenEventBroadCastReceiverLite(homeOrLock::incrementAndGet);

        // recentapps uses the same action as the home key, so it shows that the reason extra
        // decides and not the action alone; neither receiver counts it.
        Intent recents = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps");
        Intent homeKey = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey");
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        for (Intent i : new Intent[]{recents, homeKey, screenOff}) {
            // onReceive is called directly, so no registration or looper idling is needed.
            homeReceiver.onReceive(RuntimeEnvironment.getApplication(), i);
            lockReceiver.onReceive(RuntimeEnvironment.getApplication(), i);
        }
        assertEquals(1, home.get());
        assertEquals(2, homeOrLock.get());
    }
}
