package com.bralefen.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

/**
 * Test helper. EventBus's main-thread poster is shared by every test in the JVM. A test that ends
 * with a delivery still queued leaves it marked busy (Robolectric clears the main queue between
 * tests), and then no event posted off the main thread is delivered again. letGo() frees it.
 */
public final class StuckMainPoster {

    private StuckMainPoster() {
    }

    public static void letGo() throws Exception {
        Object poster = field(EventBus.getDefault(), "mainThreadPoster");
        Object queue = field(poster, "queue");
        Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        while (poll.invoke(queue) != null) {
        }
        Field active = poster.getClass().getDeclaredField("handlerActive");
        active.setAccessible(true);
        active.setBoolean(poster, false);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
