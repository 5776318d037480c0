package kuaiya.start;

import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.DisplayUtils;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Host piece for Robolectric (registered in META-INF/services): before each test it puts back what
 * the app's process keeps from an earlier test of the same sandbox and a fresh process would not
 * have. Robolectric clears the main looper between tests, so the event bus's main-thread poster
 * can be left marked busy with its message gone (then no event posted off the main thread is
 * delivered again); OkHttp calls of an earlier test may still be running; the server setting may
 * name an earlier test's server; the screen size that DisplayUtils keeps is an earlier test's.
 */
public class FreshProcessState implements TestEnvironmentLifecyclePlugin {

    /** This class is loaded once per sandbox, as the app's classes are. */
    private static boolean first = true;

    @Override
    public void onSetupApplicationState() {
        if (first) {
            first = false; // a new sandbox: nothing ran before this test
            return;
        }
        try {
            System.clearProperty(HttpConstant.SERVER_PROPERTY);
            freeMainPoster((EventBus) field(EventBus.class, null, "defaultInstance"));
            Object client = field(HttpClientNative.class, null, "sInstance");
            if (client != null) {
                ((HttpClientNative) client).getClient().dispatcher().cancelAll();
            }
            DisplayUtils.screenWidth = 0;
            field(DisplayUtils.class, null, "sScreenHeight", 0);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void freeMainPoster(EventBus bus) throws ReflectiveOperationException {
        Object poster = bus == null ? null : field(EventBus.class, bus, "mainThreadPoster");
        if (poster == null) {
            return;
        }
        Object queue = field(poster.getClass(), poster, "queue");
        Method poll = queue.getClass().getDeclaredMethod("poll");
        poll.setAccessible(true);
        while (poll.invoke(queue) != null) {
            // the events whose delivery message is gone
        }
        field(poster.getClass(), poster, "handlerActive", false);
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void field(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}
