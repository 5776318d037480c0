/*
 * Tests LiveUtils and ListDataSave. Two tests use the StandInServer: one loads the default
 * background and one deletes a replay twice, and each waits on the main looper for its callbacks.
 * The rest run locally. They check that the saved-background list is capped, kept most recent
 * first and free of duplicates, and that a null answer yields no background.
 */
package com.bralefen.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveUtilsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper and sleeps 5 ms between checks, giving up after 15 s.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void voiceLiveGetsTheServersDefaultBackground() throws Exception {
        List<PRoomBackgroundBean> got = new ArrayList<>();
        // Called with an empty id, and the callback adds each background it receives; the server's
        // default background is expected to have id 32.
        LiveUtils.loadBackground("", got::add);
        waitFor(() -> !got.isEmpty());
        assertEquals("32", got.get(0).getId());
        assertEquals("https://img.app.example/bg32.png", got.get(0).getImage());
    }

    @Test
    public void replayIsDeletedOnceThenReportedMissing() throws Exception {
        List<Integer> results = new ArrayList<>();
        // Logs 0 for each success and the errno for each failure, so results records both the
        // order and the outcome of the two calls.
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean result) {
            }

            @Override
            public void onResponse(BaseBean result) {
                results.add(0);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean bean) {
                results.add(errno);
            }
        };
        LiveUtils.deleteReplay("1001", listener);
        waitFor(() -> results.size() == 1);
        // The second call starts only after the first has answered, so the replay is already gone
        // and the call fails with errno 1002.
        LiveUtils.deleteReplay("1001", listener);
        waitFor(() -> results.size() == 2);
        assertEquals(0, (int) results.get(0));
        assertEquals(1002, (int) results.get(1));
    }

    private static PRoomBackgroundBean background(String id) {
        // Builds a bean from JSON with its image set to "img" followed by the id, so id 5 gives
        // img5.
        return JSONUtils.fromJson(PRoomBackgroundBean.class, "{\"id\":\"" + id + "\",\"image\":\"img" + id + "\"}");
    }

    @Test
    public void pickedBackgroundsAreKeptMostRecentFirstOnceEach() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0, ListDataSave.getBackgrounds(context).size());
        // Saves MAX_BACKGROUNDS + 2 distinct backgrounds, and the check that 12 comes second holds
        // only when that constant is 10. Saving ids 1 to 12 keeps 12 down to 3; saving 5 again
        // moves it to the front without a second copy, so the size stays 10 and ids 1 and 2 are
        // gone.
        for (int i = 1; i <= ListDataSave.MAX_BACKGROUNDS + 2; i++) {
            ListDataSave.saveBackground(context, background(String.valueOf(i)));
        }
        ListDataSave.saveBackground(context, background("5"));
        List<PRoomBackgroundBean> saved = ListDataSave.getBackgrounds(context);
        assertEquals(ListDataSave.MAX_BACKGROUNDS, saved.size());
        assertEquals("5", saved.get(0).getId());
        assertEquals("img5", saved.get(0).getImage());
        assertEquals("12", saved.get(1).getId());
        // the oldest ones fell off
        for (PRoomBackgroundBean bean : saved) {
            assertEquals(false, "1".equals(bean.getId()) || "2".equals(bean.getId()));
        }
    }

    @Test
    public void noBackgroundWhenTheAnswerHasNone() {
        // A null answer parses to nothing, and picking from that gives null rather than throwing.
        assertNull(LiveUtils.pickBackground(LiveUtils.parseBackgrounds(null)));
    }
}
