/*
 * Checks GiftResManager.preload, which gathers mp4 effects from gifts and repeat beans, queues
 * those not yet on disk, and downloads them from StandInServer. After each download, successful or
 * not, it posts a GiftCount with the number still unloaded. The test registers on the event bus
 * and records each posted count in order. One effect points at an address the server answers and
 * one at a path it does not, so both outcomes appear.
 */
package com.bralefen.detail.gift.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.detail.gift.GiftVideoManager;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpConstant;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GiftResManagerTest {

    private StandInServer server;
    /**
     * A thread-safe list, because counts may be posted from a download thread while the test polls
     * it.
     */
    private final List<Integer> counts = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCount(GiftCount count) {
        counts.add(count.count);
    }

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        EventBusManager.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        EventBusManager.getInstance().getEventBus().unregister(this);
        server.stop();
    }

    /**
     * Polls the condition for up to 15 seconds, idling the main looper every 5 ms, and then
     * asserts it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    private static GiftEffectModel effect(String url, String ver) {
        GiftEffectModel model = new GiftEffectModel();
        model.url = url;
        model.ver = ver;
        model.ext = "mp4";
        return model;
    }

    /**
     * effectH264Gift set to 1 plus one entry in effectH264 makes an mp4 gift. A bare GiftModel has
     * neither and contributes no effect.
     */
    private static GiftModel mp4Gift(GiftEffectModel effect) {
        GiftModel gift = new GiftModel();
        gift.property = new GiftPropertyModel();
        gift.property.effectH264Gift = 1;
        gift.property.effectH264 = new ArrayList<>(Collections.singletonList(effect));
        return gift;
    }

    @Test
    public void preloadDownloadsEachMissingEffectOnceAndCountsDown() throws Exception {
        // The good effect uses the live-info address the server answers, so bytes are saved. The
        // bad one uses a path with no handler, so its download fails.
        GiftEffectModel good = effect(HttpConstant.FEED.LIVE_INFO + "?liveid=1001", "1");
        GiftEffectModel bad = effect("https://" + HttpConstant.HOST + "/no/such/effect", "1");
        GiftCustomRepeatBean repeat = new GiftCustomRepeatBean();
        repeat.effect_v3 = new ArrayList<>(Collections.singletonList(effect(HttpConstant.FEED.LIVE_INFO + "?liveid=1001", "1")));

        GiftResManager manager = new GiftResManager();
        // the repeat bean's effect is the same resource as the first gift's: it is loaded once
        manager.preload(Arrays.asList(mp4Gift(good), mp4Gift(bad), new GiftModel()), Collections.singletonList(repeat));
        // Three gifts and one repeat bean give 2. Only good and bad count: the bare gift adds
        // nothing, and the repeat effect has the same URL and version as good.
        assertEquals(2, manager.getUnloadedCount());

        await(() -> counts.size() == 2);
        // The counts run 1 then 0: one event per finished download, whether it succeeded or
        // failed.
        assertEquals(Arrays.asList(1, 0), counts);
        assertEquals(0, manager.getUnloadedCount());
        assertTrue(GiftVideoManager.getInstance().isDownloaded(good));
        assertFalse(GiftVideoManager.getInstance().isDownloaded(bad));

        // what is on disk is not queued again; the failed one is
        manager.preload(Arrays.asList(mp4Gift(good), mp4Gift(bad)), null);
        // good is now on disk and skipped, while bad was never saved, so only it is queued again.
        assertEquals(1, manager.getUnloadedCount());
        await(() -> counts.size() == 3);
    }
}
