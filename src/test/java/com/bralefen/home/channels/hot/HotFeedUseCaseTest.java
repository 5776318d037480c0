/*
 * Runs HotFeedUseCase against the server twice. The first call loads the hot channel, which must
 * return lives 1001 and 1002 in that order. The second call passes offset "0" with 1001 already
 * shown, and 1001 must be left out. The helper load waits for the use case's callback and unwraps
 * a successful result.
 */
package com.bralefen.home.channels.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import standin.server.StandInServer;

/** The home tab's hot channel loads its lives from the server; a further page leaves out the lives already shown. */
@RunWith(RobolectricTestRunner.class)
public class HotFeedUseCaseTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app environment is initialized before the server starts and before any request is
        // built.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the use case and polls the main looper for up to 15 seconds until the callback has
     * delivered an Either. It then asserts that the result is a Right and returns its value.
     */
    private static HotFeedResult load(HotFeedParams params) throws InterruptedException {
        // The callback writes the result and the polling loop reads it, so the holder is an
        // AtomicReference.
        AtomicReference<Either<? extends Failure, ? extends HotFeedResult>> result = new AtomicReference<>();
        new HotFeedUseCase(HotFeedServiceImpl.INSTANCE).execute(params, either -> {
            result.set(either);
            // A Kotlin function type called from Java must return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull(result.get());
        // The message carries the Either's text, so a Left shows its failure.
        assertTrue(String.valueOf(result.get()), result.get() instanceof Either.Right);
        return (HotFeedResult) ((Either.Right<?>) result.get()).getB();
    }

    /**
     * Keeps the feeds' order, so the assertions also check the order of the lives.
     */
    private static List<String> ids(List<BaseFeed> feeds) {
        List<String> ids = new ArrayList<>();
        for (BaseFeed feed : feeds) {
            ids.add(feed.relateid);
        }
        return ids;
    }

    @Test
    public void theHotChannelShowsTheLives() throws Exception {
        HotFeedResult first = load(new HotFeedParams("hot", null, 0, Collections.<BaseFeed>emptyList(), 40, true));

        assertEquals(java.util.Arrays.asList("1001", "1002"), ids(first.getData()));

        // A further page (an offset) drops what the list already shows.
        List<BaseFeed> shown = new ArrayList<>(first.getData().subList(0, 1));
        // Only feed 1001 is passed as shown, so the page at offset "0" must return just 1002.
        HotFeedResult next = load(new HotFeedParams("hot", "0", 0, shown, 40, false));
        assertEquals(Collections.singletonList("1002"), ids(next.getData()));
    }
}
