package com.bralefen.me.accountswitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.engine.imageloader.FrescoImageLoader;

import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.BindAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * Switch account: the bound accounts from the server plus the add row; with two, "manage" opens the manager; a bound
 * account's row signs in as it with the token the server gives.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheBoundAccountsAndManageOpensTheManager() throws InterruptedException {
        ActivityController<AccountSwitchActivity> controller = Robolectric.buildActivity(AccountSwitchActivity.class).setup();
        AccountSwitchActivity activity = controller.get();
        RecyclerView list = activity.findViewById(com.qihoo.qchatkit.R.id.rv);
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        TopBarView topBar = activity.findViewById(com.ixvavan.kuaiya.R.id.dyr);
        assertEquals(View.VISIBLE, topBar.rightButton.getVisibility());
        topBar.rightButton.performClick();
        assertEquals(AccountManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the manager unbinds the other account: its row goes, and with one account left so does "manage"
        BindAccountInfo unbound = new BindAccountInfo();
        unbound.user_info = ((AccountAdapter) list.getAdapter()).getAccounts().get(1).user_info;
        unbound.type = 1;
        EventBusManager.getInstance().getBus().post(unbound);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, topBar.rightButton.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBoundAccountsRowSignsInAsIt() throws InterruptedException {
        com.google.gson.JsonObject second = new com.google.gson.JsonObject();
        second.addProperty("uid", "3002");
        second.addProperty("nickname", "Second account");
        server.store().put("accounts", "+8613800003002", second);
        ActivityController<AccountSwitchActivity> controller = Robolectric.buildActivity(AccountSwitchActivity.class).setup();
        RecyclerView list = controller.get().findViewById(com.qihoo.qchatkit.R.id.rv);
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();
        end = System.currentTimeMillis() + 15000;
        // the switch stores the new user and then its token, off the main thread
        while (!("3002".equals(UserUtilsLite.getUid()) && second.has("token")
                && second.get("token").getAsString().equals(UserUtilsLite.getToken())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("3002", UserUtilsLite.getUid());
        assertEquals(second.get("token").getAsString(), UserUtilsLite.getToken());
        // the switch ends by resetting the nearby page's tab for the new user on the server
        end = System.currentTimeMillis() + 15000;
        while (server.store().find("nearbyTabs", "3002") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("default", server.store().find("nearbyTabs", "3002").get("tab").getAsString());
        // the switch's last steps, posted from its worker thread, end in the success toast; waiting for it keeps
        // them from running in the next test
        end = System.currentTimeMillis() + 15000;
        while (!"Account switched".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(10);
        }
        assertEquals("Account switched", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
