package com.bralefen.firstcharge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.firstcharge.bean.FirstChargeBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirstChargeManagerTest {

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

    /**
     * Only onResponse is recorded. A failure leaves the answer null, so it ends in a timeout and
     * the assertNotNull below fails.
     */
    private FirstChargeBean status() throws InterruptedException {
        final AtomicReference<FirstChargeBean> answer = new AtomicReference<>();
        FirstChargeManager.getInstance().checkFirstChargeStatus("profile", new ModelRequestListener<FirstChargeBean>() {
            @Override
            public void onResponse(FirstChargeBean response) {
                answer.set(response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, FirstChargeBean response) {
            }

            @Override
            public void onAsyncResponse(FirstChargeBean bean) {
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(answer.get());
        return answer.get();
    }

    @Test
    public void theOfferIsOpenUntilTheUserHasCharged() throws Exception {
        FirstChargeBean open = status();
        assertTrue(FirstChargeManager.isFirstChargeValid(open));
        // While the offer is open, the manager does not count the user as having charged.
        assertFalse(FirstChargeManager.hasFirstCharged());

        JsonObject guest = server.store().find("firstCharge", "guest");
        // The record is changed in place and never put back, so the next status call relies on
        // find returning the store's live record.
        guest.addProperty("charged", true);
        FirstChargeBean charged = status();
        assertFalse(FirstChargeManager.isFirstChargeValid(charged));
        // A status that shows a charge also sets the manager's charged flag.
        assertTrue(FirstChargeManager.hasFirstCharged());

        // reset clears that flag, which would otherwise stay for the rest of the process.
        FirstChargeManager.reset();
        assertFalse(FirstChargeManager.hasFirstCharged());
        // no answer or no summary is no offer
        assertFalse(FirstChargeManager.isFirstChargeValid(null));
        assertFalse(FirstChargeManager.isFirstChargeValid(new FirstChargeBean()));
    }
}
