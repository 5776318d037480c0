/*
 * Shows the order sheet for guest 4001 as viewer 3001 and walks it through: the guest's name loads
 * from the server, the count cannot go below one, raising it to two doubles price and duration,
 * and confirming closes the sheet, charges the server wallet and records the order. The store
 * holds the guest at price 100 and duration 30 and the wallet at 1000. MyWalletCache's balance is
 * read through static calls, so it is saved first and restored in finally, together with stopping
 * the server.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.wallet.MyWalletCache;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Ordering a party-room guest: the order sheet as the room opens it, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PartyRoomOrderConfirmDialogTest {

    @Test
    public void aViewerOrdersTwoServicesOfAGuestAndPaysInBeans() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        long before = MyWalletCache.getBalance();
        try {
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            JsonObject guest = new JsonObject();
            guest.addProperty("nickname", "Singer");
            // With price 100 and duration 30, two orders give the 200 and 60 checked below.
            guest.addProperty("price", 100);
            guest.addProperty("duration", 30);
            guest.addProperty("order_success", 5);
            guest.addProperty("order_rate", "90%");
            guest.addProperty("guest_status", 1);
            server.store().put("partyRoomGuests", "4001", guest);
            JsonObject wallet = new JsonObject();
            wallet.addProperty("balance", 1000);
            server.store().put("wallets", "3001", wallet);
            // The local wallet cache is set to the same 1000 the server wallet holds.
            MyWalletCache.setBalance(1000);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

            PartyRoomOrderConfirmDialog order = PartyRoomOrderConfirmDialog.Companion.create(activity, "4001", "live-7001", "7001", 1, "");
            order.show();
            TextView name = order.findViewById(R.id.e1v);
            // The name field is filled only after the guest lookup returns, so it is polled.
            waitFor(() -> "Singer".equals(name.getText().toString()));
            // At a count of one this click leaves the count unchanged and shows a toast instead.
            order.findViewById(R.id.b9e).performClick(); // one is the least
            assertEquals("最少下1单哦", ShadowToast.getTextOfLatestToast());
            order.findViewById(R.id.b9g).performClick();
            // One click from 1 brings the count to 2.
            assertEquals("2", ((EditText) order.findViewById(R.id.afq)).getText().toString());
            // 2 orders × 100 = 200 beans and 2 × 30 = 60 minutes.
            assertTrue(((TextView) order.findViewById(R.id.ebz)).getText().toString().contains("200豆(60分钟)"));

            order.findViewById(R.id.sa).performClick();
            // The sheet closes once the order call returns, so closing is what the test waits on.
            waitFor(() -> !order.isShowing());
            assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
            // The server wallet went from 1000 to 1000 − 200 = 800.
            assertEquals(800, server.store().find("wallets", "3001").get("balance").getAsLong());
            // On this newly started server the first order placed is expected under the key
            // order-1.
            JsonObject placed = server.store().find("partyRoomOrders", "order-1");
            assertEquals(2, placed.get("num").getAsInt());
            assertEquals("4001", placed.get("guest").getAsString());
            assertFalse(order.isShowing());
        } finally {
            // Restored even when an assertion fails, so later tests start from the balance they
            // had.
            MyWalletCache.setBalance(before);
            server.stop();
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
