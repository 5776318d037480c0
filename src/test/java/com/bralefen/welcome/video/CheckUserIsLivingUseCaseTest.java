package com.bralefen.welcome.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.kotlin.Either;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Whether a user is live, as the follow list asks it before opening a room or a profile. */
@RunWith(RobolectricTestRunner.class)
public class CheckUserIsLivingUseCaseTest {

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
     * Returns null if nothing came in time, which makes the instanceof checks in the tests fail.
     */
    private Object check(String uid) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        new CheckUserIsLivingUseCase().invoke(uid, either -> {
            result.set(either);
            // The callback is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void anAnchorOnAirIsLiveInTheirRoom() throws Exception {
        // The assertions expect the server to answer uid 2001 as live in room 1001.
        Object either = check("2001");
        assertTrue(either instanceof Either.Right);
        CheckUserIsLivingResult result = (CheckUserIsLivingResult) ((Either.Right<?>) either).getB();
        assertTrue(result.isLiving());
        assertEquals("1001", result.safeLiveid());
    }

    @Test
    public void anUnknownUserIsAFailure() throws Exception {
        Object either = check("999999");
        assertTrue(either instanceof Either.Left);
        assertFalse(either instanceof Either.Right);
    }
}
