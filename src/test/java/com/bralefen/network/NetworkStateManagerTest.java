/*
 * Feeds connectivity changes to NetworkStateManager through the shadowed ConnectivityManager and a
 * CONNECTIVITY_ACTION broadcast, then collects the NetWorkBean states it posts on EventBus. The
 * test both subscribes to EventBus and registers with the manager as an observer, and tearDown
 * undoes both. The test expects 4 for the starting Wi-Fi. After that it expects 2 for Wi-Fi to
 * mobile, 0 for the loss, 1 for mobile returning and 3 for mobile to Wi-Fi.
 */
package com.bralefen.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateManagerTest {

    /**
     * onEvent fills this list in posting order; the final assertion compares the whole list, so an
     * extra or a missing event fails the test.
     */
    private final List<Integer> states = new ArrayList<>();
    private Application app;
    private ConnectivityManager cm;

    @Subscribe
    public void onEvent(NetWorkBean bean) {
        states.add(bean.state);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppEnvLite is initialised before the manager is used, and connect then makes Wi-Fi the
        // active network so the first getNetworkState reads a connected state.
        AppEnvLite.init(app, app.getPackageName(), "8.1.9.1029", 8191029, "kuaiya", "wuye");
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        connect(ConnectivityManager.TYPE_WIFI);
        EventBus.getDefault().register(this);
        // Observers an earlier test in this JVM left behind keep the receiver on that test's
        // Application; letting them go makes the next register listen on this one.
        java.lang.reflect.Field observers = NetworkStateManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        // The set is copied into a list first, because unregister changes that set while it is
        // being walked.
        for (Object left : new ArrayList<>((java.util.Set<?>) observers.get(NetworkStateManager.getInstance()))) {
            NetworkStateManager.getInstance().unregister(left);
        }
    }

    @After
    public void tearDown() {
        NetworkStateManager.getInstance().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    private void connect(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * A negative type clears the active network; any other type becomes the active one. The
     * broadcast plus a looper idle lets the manager's receiver run and post before the next
     * change.
     */
    private void changeTo(int type) {
        if (type < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
        } else {
            connect(type);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangesArePostedAsNetworkStates() {
        NetworkStateManager.getInstance().register(this);
        assertEquals(4, NetworkStateManager.getInstance().getNetworkState(app).state);

        changeTo(ConnectivityManager.TYPE_MOBILE);   // Wi-Fi to mobile
        changeTo(-1);                                // lost
        changeTo(ConnectivityManager.TYPE_MOBILE);   // back on mobile
        changeTo(ConnectivityManager.TYPE_WIFI);     // mobile to Wi-Fi

        assertEquals(List.of(2, 0, 1, 3), states);
    }
}
