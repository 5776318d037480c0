/*
 * Registers two CloseCameraActivityBroadCastReceiver instances under different names, each
 * counting its close callbacks. A close broadcast naming one screen closes the other one but not
 * the named one. After prepare unregisters, notifyClose with a name that matches neither receiver
 * reaches only live.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CloseCameraActivityBroadCastReceiverTest {

    @Test
    public void openingACameraScreenClosesTheOthersButNotItself() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger prepareClosed = new AtomicInteger();
        AtomicInteger liveClosed = new AtomicInteger();
        CloseCameraActivityBroadCastReceiver prepare = new CloseCameraActivityBroadCastReceiver();
        CloseCameraActivityBroadCastReceiver live = new CloseCameraActivityBroadCastReceiver();
        prepare.register(context, "PrepareLiveActivity1", prepareClosed::incrementAndGet);
        live.register(context, "HardLiveActivity2", liveClosed::incrementAndGet);

        CloseCameraActivityBroadCastReceiver.sendCloseBroadcast(context, "HardLiveActivity2");
        // Broadcasts are delivered through the main looper, so it has to idle before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prepareClosed.get());
        assertEquals(0, liveClosed.get());

        prepare.unregister(context);
        // Other3 matches neither name, so the still-registered live receiver closes, while prepare
        // stays at 1 because it no longer listens.
        CloseCameraActivityBroadCastReceiver.notifyClose(context, "Other3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prepareClosed.get());
        assertEquals(1, liveClosed.get());
        live.unregister(context);
    }
}
