/*
 * Drives the group settings screens under Robolectric against group 801 on a StandInServer. setUp
 * seeds and logs in user 3001, then waits until the server records a chat session. openSettings
 * launches GroupManageActivity for chat_id 801 and waits until the member grid is filled. Each
 * test clicks through to a child activity, builds it by hand from the intent the settings started,
 * acts in it, and then checks both the screen and the group's record in the server's chatGroups
 * table. members finds the last list in an activity's layout, and await polls the main looper.
 */
package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import standin.server.StandInServer;

/** The group settings of the chat server's stand-in group 801, opened by its owner Ann: members, placard, name, admins. */
@RunWith(RobolectricTestRunner.class)
public class GroupManageActivityTest {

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
        // Login is asynchronous, so no screen is opened until the server holds a chatSessions
        // entry.
        await(() -> server.store().table("chatSessions").size() > 0);
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    private GroupManageActivity openSettings() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the screen starts
        // loading here.
        GroupManageActivity settings = Robolectric.buildActivity(GroupManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupManageActivity.class).putExtra("chat_id", 801L)).setup().get();
        GridView grid = settings.findViewById(R.id.gridview);
        // the owner sees the three members (named once the server's list is in) and the "remove" cell
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4
                && ((QHGroupMember) grid.getAdapter().getItem(0)).getNickname() != null);
        return settings;
    }

    @Test
    public void theOwnerSeesTheMembersAndPublishesANewPlacard() throws Exception {
        GroupManageActivity settings = openSettings();
        GridView grid = settings.findViewById(R.id.gridview);
        // the owner first
        assertEquals(3001L, ((QHGroupMember) grid.getAdapter().getItem(0)).getId());
        // Index 3, after the three members, is the cell flagged isDelete.
        assertTrue(((QHGroupMember) grid.getAdapter().getItem(3)).isDelete);
        assertEquals("Songs every night at nine", ((TextView) settings.findViewById(R.id.txt_placard)).getText().toString());

        settings.findViewById(R.id.group_placard_lin).performClick();
        // Robolectric records the started activity without running it, so the test builds
        // GroupPlacardActivity itself from that intent.
        Intent started = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(GroupPlacardActivity.class.getName(), started.getComponent().getClassName());
        GroupPlacardActivity placard = Robolectric.buildActivity(GroupPlacardActivity.class, started).setup().get();
        EditText edit = placard.findViewById(R.id.group_placard_edit);
        assertEquals("Songs every night at nine", edit.getText().toString());
        // The clicks go in this order: img_right, then the new text, then txt_right, then tv_sure
        // on the latest dialog.
        placard.findViewById(R.id.img_right).performClick();
        edit.setText("Songs at ten tonight");
        placard.findViewById(R.id.txt_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();

        // The screen finishes itself only after publishing, so the test waits for that before
        // reading the server.
        await(placard::isFinishing);
        // Both the server's notice field and the returned extra must carry the new text.
        assertEquals("Songs at ten tonight", server.store().find("chatGroups", "801").get("notice").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(placard).getResultCode());
        assertEquals("Songs at ten tonight", shadowOf(placard).getResultIntent().getStringExtra("key_intent_return_group_placard_content"));
    }

    @Test
    public void theOwnerRenamesTheGroupWithinTenCharacters() throws Exception {
        GroupManageActivity settings = openSettings();
        settings.findViewById(R.id.rl_group_name).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(GroupNameActivity.class.getName(), started.intent.getComponent().getClassName());
        GroupNameActivity rename = Robolectric.buildActivity(GroupNameActivity.class, started.intent).setup().get();
        EditText input = rename.findViewById(R.id.et_group_name);
        assertEquals("Night fans", input.getText().toString());

        // a name over ten characters is refused on the spot
        input.setText("Fans of the night");
        rename.findViewById(R.id.txt_right).performClick();
        // "Fans of the night" has 17 characters against the limit of ten, so the toast shows the
        // length tip and the screen stays open.
        assertEquals(rename.getString(R.string.group_name_length_limit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());

        // "Nine fans" has 9 characters, which is within the limit.
        input.setText("Nine fans");
        rename.findViewById(R.id.txt_right).performClick();
        await(rename::isFinishing);
        assertEquals("Nine fans", server.store().find("chatGroups", "801").get("gname").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // the settings show the new name
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("Nine fans", ((TextView) settings.findViewById(R.id.tv_group_name)).getText().toString());
    }

    @Test
    public void anEmptyPlacardCannotBePublished() throws Exception {
        // The stored notice is emptied before the screen opens, so the settings load an empty
        // placard.
        server.store().find("chatGroups", "801").addProperty("notice", "");
        GroupManageActivity settings = openSettings();
        settings.findViewById(R.id.group_placard_lin).performClick();
        GroupPlacardActivity placard = Robolectric.buildActivity(GroupPlacardActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        // With no text, the publish button is not clickable; typing any text makes it clickable.
        assertFalse(placard.findViewById(R.id.txt_right).isClickable());
        ((EditText) placard.findViewById(R.id.group_placard_edit)).setText("Welcome");
        assertTrue(placard.findViewById(R.id.txt_right).isClickable());
    }

    @Test
    public void theOwnerMakesAMemberAnAdmin() throws Exception {
        // Both admin tests set this preference to 1 before clicking group_management_container.
        PreferenceManagerLite.setInt("group_management_entry_guard", 1);
        GroupManageActivity settings = openSettings();
        settings.findViewById(R.id.group_management_container).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        GroupChooseMembersActivity choose = Robolectric.buildActivity(GroupChooseMembersActivity.class, started).setup().get();
        // Bo is the one plain member (Cy is an admin already)
        RecyclerView list = members(choose);
        // Only one row is shown, so the single plain member is the one clicked.
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        choose.findViewById(R.id.txt_right).performClick();

        await(choose::isFinishing);
        // After Done, the server stores member 3002 with role 2.
        assertEquals(2, server.store().find("chatGroups", "801").getAsJsonObject("members").getAsJsonObject("3002").get("role").getAsInt());
    }

    @Test
    public void theOwnerRemovesAMemberWhoWasNotActiveToday() throws Exception {
        JsonObject ext = new JsonObject();
        // The active_mark JSON is put under member 3001's extends before the screens load it.
        ext.addProperty("active_mark", "{\"status\":4,\"first\":1}");
        server.store().find("chatGroups", "801").getAsJsonObject("members").getAsJsonObject("3001").add("extends", ext);
        GroupManageActivity settings = openSettings();
        settings.findViewById(R.id.group_active_mark).performClick();
        GroupActiveMarkActivity marks = Robolectric.buildActivity(GroupActiveMarkActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The active-mark list is the first child of the content view.
        RecyclerView list = (RecyclerView) ((ViewGroup) marks.findViewById(android.R.id.content)).getChildAt(0);
        // Ann first today; the owner and admins (Ann, Cy); not active today (Bo)
        await(() -> list.getAdapter().getItemCount() == 7 && list.findViewHolderForAdapterPosition(6) != null);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.first_member_container).getVisibility());
        // Row 4 shows no kick button.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tv_active_kick).getVisibility());
        assertEquals("Bo", ((TextView) list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.tv_member_nickanme)).getText().toString());

        // The kick on row 6 is confirmed with the dialog's H1 button; afterwards the list shrinks
        // to 6 rows and member 3002 is gone from the server.
        list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.tv_active_kick).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.H1).performClick();

        await(() -> list.getAdapter().getItemCount() == 6);
        assertFalse(server.store().find("chatGroups", "801").getAsJsonObject("members").has("3002"));
    }

    @Test
    public void theOwnerTakesBackAnAdminsRole() throws Exception {
        PreferenceManagerLite.setInt("group_management_entry_guard", 1);
        GroupManageActivity settings = openSettings();
        settings.findViewById(R.id.group_management_container).performClick();
        GroupChooseMembersActivity choose = Robolectric.buildActivity(GroupChooseMembersActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Cy is the one admin, above the plain member Bo
        RecyclerView admins = (RecyclerView) ((ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        await(() -> admins.getChildCount() == 1 && members(choose).getChildCount() == 1);
        assertEquals("Cy", ((TextView) admins.getChildAt(0).findViewById(R.id.tv_admin_nickname)).getText().toString());
        // Deleting an admin must move that member into the plain list, which the next wait checks
        // by counts.
        admins.getChildAt(0).findViewById(R.id.img_admin_delete).performClick();

        // Cy is a plain member again, offered below
        await(() -> admins.getChildCount() == 0 && members(choose).getChildCount() == 2);
        // The server now stores member 3003 with role 0.
        assertEquals(0, server.store().find("chatGroups", "801").getAsJsonObject("members").getAsJsonObject("3003").get("role").getAsInt());
    }

    /** The member list, last under the Done bar. */
    private static RecyclerView members(Activity activity) {
        // The layout root must be content's first child and the member list its last child;
        // changing that layout breaks both admin tests.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (RecyclerView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Unlike the upload test's await, this one idles before each check and returns as soon as the
     * condition holds. It sleeps 50 ms between polls for up to 15 seconds.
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
