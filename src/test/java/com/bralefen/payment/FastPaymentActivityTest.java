/*
 * Checks one-tap payment by starting the screen with an order id, a price and a third value,
 * tapping pay, and finding the order the StandInServer stored. The app environment is set up
 * before the server is routed and user 3001 signed in. The test captures the intent that start()
 * sends from the application context and builds the screen from it. It then polls until both an
 * order and a toast exist.
 */
package com.bralefen.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** One-tap payment of an order as user 3001: the billing stand-in leaves every order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class FastPaymentActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void payingWithWeChatMakesAnOrderThatStaysUnpaid() throws Exception {
        FastPaymentActivity.start(RuntimeEnvironment.getApplication(), "ts-88", "6", "1");
        FastPaymentActivity activity = Robolectric.buildActivity(FastPaymentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertEquals("6", ((TextView) activity.findViewById(R.id.sa)).getText().toString());

        activity.findViewById(R.id.so).performClick();
        long end = System.currentTimeMillis() + 15000;
        // Both the stored order and the toast are awaited. The time limit is asserted inside the
        // loop, so a timeout fails at once rather than at a later assertion.
        while (server.store().table("oneKeyOrders").size() == 0 || ShadowToast.getLatestToast() == null) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only one order is expected, so the first entry of the table is taken.
        JsonObject order = server.store().table("oneKeyOrders").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("ts-88", order.get("ts_id").getAsString());
        assertEquals("67", order.get("pay_channel").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // WeChat is not on this device, so nothing was paid and no success dialog shows
        assertEquals(activity.getString(R.string.c3x), ShadowToast.getTextOfLatestToast());
        // The latest dialog, if there is one, must not be the confirm dialog, and the screen stays
        // open.
        assertFalse(ShadowDialog.getLatestDialog() instanceof com.bralefen.dialog.CustomDialogConfirm);
        assertFalse(activity.isFinishing());
    }
}
