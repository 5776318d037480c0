/*
 * Checks the daily showing limit that ExitRecommendManager takes from the cloud-control key
 * live_tuijiantanchuang. The first test stores the limit in StandInServer's cloudcontrol table and
 * has ControlManager refresh with the manager's processor. It then waits for a CloudControlState
 * on the event bus and counts showings until the limit is reached. The second test feeds the
 * processor directly with a number and then with text. The test object registers on the event bus
 * in setUp and unregisters in tearDown, collecting states in a list.
 */
package com.bralefen.detail.exitrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.ControlProcessor;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExitRecommendManagerTest {

    private StandInServer server;
    /**
     * A CopyOnWriteArrayList, because states may be added on another thread while the polling loop
     * reads the size.
     */
    private final List<CloudControlState> states = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onState(CloudControlState state) {
        states.add(state);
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
     * Polls for up to 15 seconds, idling the main looper every 5 ms. It then asserts the exact
     * count, so an extra state fails as well as a missing one.
     */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (states.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(count, states.size());
    }

    @Test
    public void theCloudLimitAllowsThatManyShowingsADay() throws Exception {
        ExitRecommendManager manager = ExitRecommendManager.getInstance();
        assertFalse("off until the cloud control sends a limit", manager.canShow());

        server.store().table("cloudcontrol").addProperty("live_tuijiantanchuang", "2");
        Map<String, ControlProcessor> processors = new HashMap<>();
        processors.put("live_tuijiantanchuang", new ExitRecommendManager.ExitRecommendCloudControlProcessor());
        ControlManager.getInstance().refresh(processors, false, true);
        // The refresh is asynchronous, so the limit is only in place once the state event has been
        // posted.
        await(1);

        assertTrue(manager.canShow());
        // With a limit of 2, each onShown uses one showing: canShow stays true after the first
        // call and turns false after the second.
        manager.onShown();
        assertTrue(manager.canShow());
        manager.onShown();
        assertFalse("two showings used up today's limit", manager.canShow());

        // a count kept for another day does not use up today's limit
        PreferenceManagerLite.setString(ExitRecommendManager.KEY_SHOWN_DAY, "19990101");
        assertTrue(manager.canShow());
    }

    @Test
    public void aValueThatIsNotANumberTurnsThePopupOff() {
        ControlProcessor processor = new ExitRecommendManager.ExitRecommendCloudControlProcessor();
        // "3" is parsed as a limit and turns showing on; "off" cannot be parsed and turns it off.
        processor.process(new ControlDBInfo("live_tuijiantanchuang", "3"));
        assertTrue(ExitRecommendManager.getInstance().canShow());
        processor.process(new ControlDBInfo("live_tuijiantanchuang", "off"));
        assertFalse(ExitRecommendManager.getInstance().canShow());
    }
}
