/*
 * Runs PostNotLikeUseCase against a local StandInServer under Robolectric. Each test checks the
 * Either handed to the callback and what the server's store holds afterwards. setUp initialises
 * the app environment and then starts the server and calls useForApp; tearDown stops the server
 * after each test. post turns the use case's asynchronous callback into a blocking call by polling
 * an AtomicReference while draining the main looper.
 */
package com.bralefen.home.notlike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import standin.server.StandInServer;

/** "Not like" on a hot feed goes to the server, which keeps it; a feed without id is refused. */
@RunWith(RobolectricTestRunner.class)
public class PostNotLikeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The environment is initialised in every test before the server is started and useForApp
        // is called on it.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Blocks until the callback fires or 15 seconds pass, and returns null on timeout. Both tests
     * assert non-null first, so a timeout fails there and not on a later check.
     */
    private static Either<? extends Failure, ? extends NotLikeResult> post(NotLikeParams params) throws InterruptedException {
        AtomicReference<Either<? extends Failure, ? extends NotLikeResult>> result = new AtomicReference<>();
        // The callback is a Kotlin function type, so it has to return Unit.INSTANCE. It only
        // stores the Either for the polling loop below.
        new PostNotLikeUseCase(PostNotLikeServiceImpl.INSTANCE).execute(params, either -> {
            result.set(either);
            return Unit.INSTANCE;
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Idling the main looper runs work posted to it. A result delivered through the main
            // looper would not run until the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void theServerKeepsTheFeedTheUserDoesNotLike() throws Exception {
        Either<? extends Failure, ? extends NotLikeResult> result = post(new NotLikeParams("live_42", "9001"));

        assertNotNull(result);
        assertTrue(result.isRight());
        // The stored row is found under the feed id, and the author id passed as the second
        // argument is kept in its authorid field.
        assertNotNull(server.store().find("notLiked", "live_42"));
        assertEquals("9001", server.store().find("notLiked", "live_42").get("authorid").getAsString());
    }

    @Test
    public void aFeedWithoutIdIsRefusedAndNothingIsKept() throws Exception {
        Either<? extends Failure, ? extends NotLikeResult> result = post(new NotLikeParams(null, "9001"));

        assertNotNull(result);
        assertTrue(result instanceof Either.Left);
        // A null feed id must not land under an empty key either, and the notLiked table stays
        // empty, so nothing reached the store.
        assertNull(server.store().find("notLiked", ""));
        assertEquals(0, server.store().table("notLiked").size());
    }
}
