package com.bralefen.manager;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventBusManagerTest {

    public static class Listener {
        final List<String> received = new ArrayList<>();

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(String event) {
            received.add(event);
        }
    }

    @Test
    public void eventPostedUnderAnyBusNameReachesSubscribersUntilUnregistered() {
        Listener listener = new Listener();
        EventBusManager manager = EventBusManager.getInstance();
        manager.register(listener);
        manager.register(listener); // a second register is ignored, not an error

        manager.getSystemBus().post("call");
        EventBusManager.e().d().post("dynamic");

        manager.unregister(listener);
        manager.getEventBus().post("late");

        assertEquals(2, listener.received.size());
        assertEquals("call", listener.received.get(0));
        assertEquals("dynamic", listener.received.get(1));
    }
}
