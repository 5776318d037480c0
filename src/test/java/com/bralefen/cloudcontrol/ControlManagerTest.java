/*
 * Checks ControlManager's refresh and query against the test server. It also checks how
 * BlackWhiteList matches device lists and how the int and boolean processors store values. The
 * test subscribes itself to the app's EventBus, so each CloudControlState and ControlDBInfo the
 * manager posts is collected into two lists. await then drives the Robolectric main looper until
 * the expected number of events has arrived. Each refresh is expected to post one state, whose
 * changed count says how many keys got new values.
 */
package com.bralefen.cloudcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.cloudcontrol.info.CloudControlState;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

    private StandInServer server;
    /**
     * Subscribers may add from whichever thread the bus delivers on while the test thread polls
     * the sizes. Copy-on-write lists keep those reads from seeing a half-updated list.
     */
    private final List<CloudControlState> states = new CopyOnWriteArrayList<>();
    private final List<ControlDBInfo> changes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onState(CloudControlState state) {
        states.add(state);
    }

    @Subscribe
    public void onChange(ControlDBInfo info) {
        changes.add(info);
    }

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // Registered after the server is up and unregistered in tearDown before it stops, so this
        // instance is not left subscribed for the next test.
        EventBusManager.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() {
        EventBusManager.getInstance().getEventBus().unregister(this);
        server.stop();
    }

    /**
     * Polls for at most 15 s, idling the main looper every 5 ms so posted callbacks run. On
     * timeout it returns quietly, and the caller's own assertions fail instead. The last idle
     * drains work that was queued just as the condition turned true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshStoresServerValuesAndHandsOnOnlyChangedOnesUnlessForced() throws Exception {
        final List<String> seen = new ArrayList<>();
        CallbackOnlyProcessor exitTime = new CallbackOnlyProcessor() {
            @Override
            public void onControlChanged(ControlDBInfo dbInfo) {
                seen.add(dbInfo.value);
            }
        };
        Map<String, ControlProcessor> processors = new HashMap<>();
        processors.put("webview_sonic_switch", new IntControlProcessor(0));
        processors.put("exit_live_time", exitTime);
        processors.put("not_on_server", new DefaultControlProcessor());

        // There are three processors, but one key has no value on the server, so the expected
        // changed count is 2. Those are the int switch, stored as 1 by IntControlProcessor, and
        // the exit time, handed on to the callback as "120".
        ControlManager.getInstance().refresh(processors, false, true);
        await(() -> states.size() == 1);

        assertTrue(states.get(0).loaded);
        assertEquals(2, states.get(0).changed);
        assertEquals(1, PreferenceManagerLite.getInt("webview_sonic_switch", 0));
        assertEquals(1, seen.size());
        assertEquals("120", seen.get(0));
        // One ControlDBInfo event is expected per changed key, matching the changed count of 2.
        assertEquals(2, changes.size());

        // same values again: nothing is handed on
        ControlManager.getInstance().refresh(processors, false, true);
        await(() -> states.size() == 2);
        assertEquals(0, states.get(1).changed);
        assertEquals(1, seen.size());

        // forced: handed on although unchanged
        ControlManager.getInstance().refresh(processors, true, true);
        await(() -> states.size() == 3);
        assertEquals(2, seen.size());

        // the stored value is given back by query, on the main thread
        final ControlDBInfo[] got = new ControlDBInfo[1];
        ControlManager.getInstance().query("exit_live_time", new CallbackOnlyProcessor() {
            @Override
            public void onControlChanged(ControlDBInfo dbInfo) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                got[0] = dbInfo;
            }
        });
        await(() -> got[0] != null);
        assertNotNull(got[0]);
        assertEquals("120", got[0].value);
    }

    @Test
    public void badNumbersFallBackToTheProcessorDefault() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // "x7" is not a number, so the processor stores its default 7 rather than leaving the
        // preference at the 0 fallback.
        new IntControlProcessor(7).process(new ControlDBInfo("chat_pull", "x7"));
        assertEquals(7, PreferenceManagerLite.getInt("chat_pull", 0));
        new BooleanControlProcessor().process(new ControlDBInfo("flag", "true"));
        assertTrue(PreferenceManagerLite.getBoolean("flag", false));
        // A value of "2" is stored as false. Reading it back with a default of true shows that
        // false was really written, not merely left unset.
        new BooleanControlProcessor().process(new ControlDBInfo("flag", "2"));
        assertFalse(PreferenceManagerLite.getBoolean("flag", true));
    }

    @Test
    public void deviceListsMatchModelInJsonOrCommaForm() {
        // The JSON form matches the model ignoring case, and the comma form matches an entry made
        // of brand plus model. "MI 9X" shows a longer model is no match, and an empty list matches
        // nothing.
        assertTrue(BlackWhiteList.listContains("[\"Pixel 7\",\"MI 9\"]", "Xiaomi", "mi 9"));
        assertTrue(BlackWhiteList.listContains("SM-G9500, Xiaomi MI 9", "Xiaomi", "MI 9"));
        assertFalse(BlackWhiteList.listContains("MI 9X", "Xiaomi", "MI 9"));
        assertFalse(BlackWhiteList.listContains("", "Xiaomi", "MI 9"));
    }
}
