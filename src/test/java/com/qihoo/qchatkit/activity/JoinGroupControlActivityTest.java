/*
 * Exercises the group notices screen for chat 801 against the server's join request stored under
 * key 801-3004. setUp seeds account 3001, signs it in and waits for a session row. The first test
 * attaches a file-backed avatar to the request and checks the row's name, hint and loaded image.
 * It then taps the row's button and follows the approval into the server store and back into the
 * button text. The second test sets 3001's role to 0 and expects the list to be replaced by a page
 * inside ListviewOut.
 */
package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.qihoo.qchat.config.InitConfig;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import standin.server.StandInServer;

/** The group notices as the conversation list opens them ("chat_id"): the stand-in's join request to group 801, answered by its owner Ann. */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupControlActivityTest {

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
        // Login completes on other threads; waiting for a session row keeps the tests from opening
        // the screen before the server knows the user.
        await(() -> server.store().table("chatSessions").size() > 0);
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    @Test
    public void theOwnerSeesAJoinRequestAndLetsTheApplicantIn() throws Exception {
        // Di's avatar, which the row shows through the chat kit's image loader (ImageUtils)
        File avatar = File.createTempFile("avatar-di", ".png");
        // A 7 by 5 PNG: the width of 7 is what the later await checks to tell this bitmap apart
        // from any other drawable in the avatar view.
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.store().find("chatJoinRequests", "801-3004").addProperty("avatar", "file://" + avatar.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinGroupControlActivity.class).putExtra("chat_id", 801L);
        // setup runs create, start and resume; the request list then loads on other threads.
        JoinGroupControlActivity notices = Robolectric.buildActivity(JoinGroupControlActivity.class, intent).setup().get();
        ListView list = notices.findViewById(R.id.list);
        // the one row (among the list's header and footer)
        await(() -> list.findViewById(R.id.nick) != null);
        assertEquals("Di", ((TextView) list.findViewById(R.id.nick)).getText().toString());
        // Only part of the hint is checked: it must contain the group name Night fans.
        assertTrue(((TextView) list.findViewById(R.id.hintText)).getText().toString().contains("Night fans"));

        ImageView head = list.findViewById(R.id.head_iv);
        // The image may arrive after the row is shown, so the drawable is polled until it is a
        // BitmapDrawable 7 pixels wide.
        await(() -> head.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 7);
        // Deleted only after the image has loaded, since the loader reads from this file.
        avatar.delete();

        // Approving is checked in the server store first, then in the row's button text.
        list.findViewById(R.id.YesOrNo).performClick();
        // Approval adds 3004 to the group's members map.
        await(() -> server.store().find("chatGroups", "801").getAsJsonObject("members").has("3004"));
        // The stored request's status must then read 1.
        assertEquals(1, server.store().find("chatJoinRequests", "801-3004").get("status").getAsInt());
        // The button text is polled, because it changes only after the server answers.
        await(() -> "已同意".contentEquals(((TextView) list.findViewById(R.id.YesOrNo)).getText()));
    }

    @Test
    public void aMemberWhoIsNeitherOwnerNorAdminSeesNoRequests() throws Exception {
        // Role 0 on 3001's member entry makes it neither owner nor admin before the screen opens.
        server.store().find("chatGroups", "801").getAsJsonObject("members").getAsJsonObject("3001").addProperty("role", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinGroupControlActivity.class).putExtra("chat_id", 801L);
        JoinGroupControlActivity notices = Robolectric.buildActivity(JoinGroupControlActivity.class, intent).setup().get();
        // the list's place then holds the "no requests" page
        await(() -> notices.findViewById(R.id.list) == null);
        // The list view is gone, yet ListviewOut must still hold a child, the page that replaces
        // it.
        assertNotNull(((android.view.ViewGroup) notices.findViewById(R.id.ListviewOut)).getChildAt(0));
    }

    /**
     * Polls for up to 15000 ms, idling the main looper and sleeping 50 ms between checks. After
     * the deadline there is one last idle and check, which fails with "timed out".
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }
}
