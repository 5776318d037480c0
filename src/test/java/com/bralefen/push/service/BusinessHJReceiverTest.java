/*
 * Starts the service through Robolectric and hands it connection-state packets under the extra
 * "key8". Only an AuthFailed state should set the PushInitManager flag. The flag sits on a shared
 * singleton, so it is cleared first. The test sleeps and then polls instead of checking right
 * after startCommand.
 */
package com.bralefen.push.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.comm.im.ConnectionState;
import com.bralefen.comm.im.packet.CurrentStatePacket;
import com.bralefen.env.AppEnvLite;
import com.bralefen.push.core.PushInitManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BusinessHJReceiverTest {

    @Test
    public void aRefusedSignInFromTheConnectionIsNoted() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The singleton's flag can carry over from an earlier set, so it is reset before the run.
        PushInitManager.getInstance().setAuthFailed(false);
        ServiceController<BusinessHJReceiver> service = Robolectric.buildService(BusinessHJReceiver.class).create();

        // a state other than a refusal leaves it as it is
        service.withIntent(new Intent().putExtra("key8", new CurrentStatePacket(0, ConnectionState.Connected))).startCommand(0, 1);
        // A fixed wait plus a main-looper idle give the Connected packet time to be handled before
        // checking that the flag is still false.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushInitManager.getInstance().isAuthFailed());

        service.withIntent(new Intent().putExtra("key8", new CurrentStatePacket(0, ConnectionState.AuthFailed))).startCommand(0, 2);
        // Polls up to 200 times at 10 ms, about two seconds, and stops as soon as the flag is set.
        for (int i = 0; i < 200 && !PushInitManager.getInstance().isAuthFailed(); i++) {
            Thread.sleep(10);
        }
        assertTrue(PushInitManager.getInstance().isAuthFailed());
        // Ends the service's life cycle once the check is done.
        service.destroy();
    }
}
