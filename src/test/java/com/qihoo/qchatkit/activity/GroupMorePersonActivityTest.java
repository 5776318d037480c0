/*
 * Checks that group 801's settings screen opens the full member list with 3001 first. setUp seeds
 * account 3001 on a local server, signs it into the chat kit and waits for a session row. The test
 * waits for the settings grid to fill, taps the all-members row, and builds the started activity
 * from its intent. Unlike the other helpers, await here checks the condition before idling, so a
 * condition that already holds returns without running the looper.
 */
package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The group settings of the chat server's stand-in group 801 (GroupManageActivity) open the list of all its members. */
@RunWith(RobolectricTestRunner.class)
public class GroupMorePersonActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "3001", account);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        GroupNetActions.registAll();
        PepperGroupChatApplication.setContext(RuntimeEnvironment.getApplication());
        QChatKitAgent.init(RuntimeEnvironment.getApplication(), new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        QChatKitAgent.login("3001");
        // Login completes on other threads; the session row shows the server accepted it before
        // the settings screen opens.
        await(() -> server.store().table("chatSessions").size() > 0);
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    /**
     * Tests the condition first, then idles the looper and sleeps 50 ms, for up to 15000 ms. There
     * is no extra idle after the deadline: the final check fails with "timed out".
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void theAllMembersRowListsTheGroupsMembersOwnerFirst() throws Exception {
        GroupManageActivity settings = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("chat_id", 801L)).setup().get();
        GridView grid = settings.findViewById(R.id.gridview);
        // Waiting on both the count of 4 and a non-null nickname in item 0 makes sure the first
        // member's details have arrived, not only the entry count, before the row is tapped.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4
                && ((QHGroupMember) grid.getAdapter().getItem(0)).getNickname() != null);

        settings.findViewById(R.id.look_all_lin).performClick();
        // getNextStartedActivity returns the intent Robolectric recorded, not a running activity,
        // so the list screen is built from it by hand.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(GroupMorePersonActivity.class.getName(), started.getComponent().getClassName());
        GroupMorePersonActivity all = Robolectric.buildActivity(GroupMorePersonActivity.class, started).setup().get();
        // Assumes the content view is itself the ListView: the first child of android.R.id.content
        // is cast directly, and any other layout throws ClassCastException.
        ListView members = (ListView) ((android.view.ViewGroup) all.findViewById(android.R.id.content)).getChildAt(0);
        // The list holds 3 entries while the settings grid counted 4, and item 0 must carry id
        // 3001.
        assertEquals(3, members.getAdapter().getCount());
        assertEquals(3001L, ((QHGroupMember) members.getAdapter().getItem(0)).getId());
    }
}
