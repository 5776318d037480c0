package com.bralefen.main.nearby.partyroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The main screen's nearby tab, its party-room page: a signed-in user whom the server knows as a
 * guest who takes party-room orders gets the order button once the rooms are in.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPartyRoomFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGuestWhoTakesOrdersGetsTheOrderButton() throws Exception {
        JsonObject guest = new JsonObject();
        guest.addProperty("nickname", "Guest Bo");
        guest.addProperty("price", 10);
        guest.addProperty("guest_status", 1);
        server.store().put("partyRoomGuests", "3001", guest);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View order = main.findViewById(R.id.aze);
        waitFor(() -> order.getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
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
