/*
 * Drives the room's task center against the server, signed in as user 3001. Each test starts
 * `MyAssignmentActivity` from a bare host, replays the intent, and waits for the group views in
 * the fragment's first child. The views are then clicked and checked against the server's stored
 * wallets, rewards and dialogs. Tests change the server's mission groups before starting the
 * activity, or after rendering when a stale claimable state is needed. `waitFor` idles the main
 * looper until a condition holds or 15 seconds pass, then asserts it.
 */
package com.bralefen.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.permission.dialog.AppListPermissionMgr;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.mytask.view.TaskGroupView;
import com.bralefen.mytaskcenter.view.TaskItemCommonView;
import com.bralefen.mytaskcenter.view.TaskItemLivenessView;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The room's task center: each group with its tasks; claiming a done task's reward takes it on the
 * server and shows the rewards; a task not done yet is refused with the server's word; the liveness
 * card's rule button shows the rules; the level card's how-to button shows the server's rules for earning exp.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAssignmentTaskCenterTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test's changes to the mission groups
     * stay local.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // the privacy settings already allow the installed-apps check
        AppListPermissionMgr.Companion.setAllowed(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void claimsARewardAndShowsTheRules() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A false second argument and a true third open the room's task center, not the anchor's
        // in-live panel.
        MyAssignmentActivity.start(host, false, true);
        Intent intent = shadowOf(host).getNextStartedActivity();
        MyAssignmentActivity activity = Robolectric.buildActivity(MyAssignmentActivity.class, intent).setup().get();
        // The fragment's root holds one container whose children are the group views, one per
        // mission group.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.a2j).getView()).getChildAt(0);
        // By default there are two groups, daily tasks and liveness.
        waitFor(() -> list.getChildCount() == 2);
        TaskGroupView daily = (TaskGroupView) list.getChildAt(0);
        assertEquals("Daily tasks", ((TextView) daily.findViewById(R.id.dqg)).getText().toString());
        ViewGroup rows = daily.findViewById(R.id.dqe);
        assertEquals(2, rows.getChildCount());

        TextView claim = ((TaskItemCommonView) rows.getChildAt(0)).findViewById(R.id.e2g);
        // "领取" is the claimable label, and after the claim it must read "已领取".
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        waitFor(() -> server.store().find("missionRewards", "3001") != null && ShadowDialog.getLatestDialog() != null);
        // the task's 10 coins are the user's, once
        assertEquals(130, server.store().find("wallets", "3001").get("balance").getAsInt());
        Dialog rewards = ShadowDialog.getLatestDialog();
        assertEquals("Reward received", ((TextView) rewards.findViewById(R.id.eea)).getText().toString());
        assertEquals("已领取", claim.getText().toString());
        // The rewards dialog is closed so the next latest dialog read is the rules dialog.
        rewards.dismiss();

        // the liveness card: its first stage is done, its week reward is not
        TaskItemLivenessView liveness = (TaskItemLivenessView) list.getChildAt(1);
        // The week reward is clicked first; it is not done, so the rules dialog opened next is
        // still the latest dialog.
        liveness.findViewById(R.id.c22).performClick();
        liveness.findViewById(R.id.bjb).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertEquals("Liveness rules", ((TextView) rules.findViewById(R.id.eef)).getText().toString());
    }

    @Test
    public void aTaskSentWithoutProgressShowsItsRewardTaken() throws InterruptedException {
        // the watch task, done, as the server sends it without a progress block
        server.store().find("missionGroups", "daily").getAsJsonArray("mission_list").get(0).getAsJsonObject().remove("progress");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyAssignmentActivity.start(host, false, true);
        MyAssignmentActivity activity = Robolectric.buildActivity(MyAssignmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.a2j).getView()).getChildAt(0);
        waitFor(() -> list.getChildCount() == 2);
        TextView claim = ((ViewGroup) list.getChildAt(0).findViewById(R.id.dqe)).getChildAt(0).findViewById(R.id.e2g);
        claim.performClick();
        // After the claim the label must change to taken even though no progress was ever sent.
        waitFor(() -> "已领取".equals(claim.getText().toString()));
        assertEquals("Reward received", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.eea)).getText().toString());
    }

    @Test
    public void aTaskNotDoneIsRefused() throws InterruptedException {
        JsonObject week = server.store().find("missionGroups", "liveness").getAsJsonArray("mission_list").get(0)
                .getAsJsonObject().getAsJsonObject("settings").getAsJsonObject("week_data");
        // `mission_status` 1 before the activity starts makes the week reward render as claimable.
        week.addProperty("mission_status", 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyAssignmentActivity.start(host, false, true);
        MyAssignmentActivity activity = Robolectric.buildActivity(MyAssignmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.a2j).getView()).getChildAt(0);
        waitFor(() -> list.getChildCount() == 2);
        View weekReward = list.getChildAt(1).findViewById(R.id.c22);
        // the week reward shows as claimable; meanwhile the week's task fell back to not done
        week.addProperty("mission_status", 0);
        weekReward.performClick();
        waitFor(() -> "This task is not done yet".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The refusal must leave `reward_status` at 0.
        assertEquals(0, week.get("reward_status").getAsInt());
    }

    @Test
    public void theLevelCardShowsHowExpIsEarned() throws InterruptedException {
        // the user's level task, as the server holds it for the room's task center
        JsonObject group = com.google.gson.JsonParser.parseString("{\"scope\": \"room\", \"group_info\": {\"type\": 3, "
                + "\"title\": \"My level\"}, \"mission_list\": [{\"id\": 7301, \"special\": \"level\", \"title\": \"Level\", "
                + "\"desc\": \"Grow your level\", \"mission_status\": 0, \"reward_status\": 0, \"award_desc\": \"\", "
                + "\"settings\": {\"background_image\": \"\", \"level\": {\"level_list\": {\"current\": 100, \"next\": 500}, "
                + "\"user\": {\"uid\": \"3001\", \"level\": 3, \"exp\": 320, \"avatar\": \"\"}}}}]}").getAsJsonObject();
        // Stored under the key "level", which makes it the third group shown.
        server.store().put("missionGroups", "level", group);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyAssignmentActivity.start(host, false, true);
        MyAssignmentActivity activity = Robolectric.buildActivity(MyAssignmentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.getSupportFragmentManager()
                .findFragmentById(R.id.a2j).getView()).getChildAt(0);
        waitFor(() -> list.getChildCount() == 3);
        // `b4y` on the level card opens the dialog whose texts come from the server's rules for
        // earning exp.
        list.getChildAt(2).findViewById(R.id.b4y).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && "1 exp for each bean of gifts sent".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.d_q)).getText().toString()));
        assertEquals("10 exp for signing in each day",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dg7)).getText().toString());
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Gives up after 15 seconds and then asserts the condition, so a timeout fails the test here.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }
}
