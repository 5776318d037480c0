/*
 * Drives the club's member screens. Each test calls a screen's static start() from a plain
 * FragmentActivity, then picks up the intent start() issued for a result and builds the screen
 * from it. It clicks row actions and checks both the roles stored on the server and the labels the
 * screen shows again. Setup signs in as uid 3001 with its token. The shared steps are opened,
 * until, row and role; until asserts, so a timeout fails the test.
 */
package com.bralefen.knightgroup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The knight group settings' member screens, each opened by its start() as the settings screen
 * opens it, acting on the club of the server stand-in (501: colonel 3001, members 3007 and 3011,
 * 3010 applying).
 */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupMemberScreensTest {

    private StandInServer server;
    /**
     * Plays the settings screen: start() is called with it, so the started intent can be read back
     * from its shadow.
     */
    private FragmentActivity settings;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        // Signed in as 3001 after the server starts and before any screen is built, so every
        // screen here runs as that user.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> T opened(Class<T> screen) {
        // getNextStartedActivityForResult takes the next recorded startActivityForResult intent,
        // so each start() is matched by one opened(). The class check fails at once if start()
        // opened another screen.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms with the main looper idled, for up to 15 seconds, then asserts the
        // condition so a timeout fails here.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The list's row whose name is the given one, laid out. */
    private static View row(Activity screen, String name) {
        // These screens use a RecyclerListViewWrapper, not the hall's wrapper. Each call measures
        // and lays the list out at 1080 by 1800, so rows bound since the last call become
        // children.
        RecyclerView list = ((com.bralefen.main.feed.RecyclerListViewWrapper<?, ?>) screen.findViewById(R.id.knight_member_list)).getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        // Only laid-out children are searched, so a row beyond the 1800-pixel height is reported
        // as null, the same as a missing one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.knight_member_name);
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private int role(String uid) {
        // Reads the club straight from the server's store. -1 means the uid is absent from
        // members, which the removal test uses to see a member gone.
        JsonObject member = server.store().find("knightClubs", "501").getAsJsonObject("members").getAsJsonObject(uid);
        return member == null ? -1 : member.get("role").getAsInt();
    }

    @Test
    public void aMemberIsMadeDeputyAndTakenBack() throws InterruptedException {
        // The role lookups tie Late Rider to uid 3007. The first click must return RESULT_OK and
        // set role 2, after which the label turns to "取消副团长". A second click brings the role back
        // to 0.
        KnightGroupSetDeputyColonelActivity.start(settings, 501, 1006);
        KnightGroupSetDeputyColonelActivity screen = opened(KnightGroupSetDeputyColonelActivity.class);
        until(() -> row(screen, "Late Rider") != null);
        TextView action = row(screen, "Late Rider").findViewById(R.id.knight_member_action);
        assertEquals("设为副团长", action.getText().toString());
        action.performClick();
        // Waiting for the result first means the role is read only after the screen has received
        // the server's answer.
        until(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals(2, role("3007"));
        until(() -> row(screen, "Late Rider") != null
                && "取消副团长".contentEquals(((TextView) row(screen, "Late Rider").findViewById(R.id.knight_member_action)).getText()));
        row(screen, "Late Rider").findViewById(R.id.knight_member_action).performClick();
        until(() -> role("3007") == 0);
        // the screen takes the answer and reloads its list, so that none of its calls is left for the next test
        until(() -> row(screen, "Late Rider") != null
                && "设为副团长".contentEquals(((TextView) row(screen, "Late Rider").findViewById(R.id.knight_member_action)).getText()));
    }

    @Test
    public void theClubIsHandedOverAfterConfirming() throws InterruptedException {
        // Choosing Dawn Squire opens a dialog, and its H1 button confirms. The screen then
        // finishes, and the roles swap: 3011 holds 1 and the former holder 3001 holds 0.
        KnightGroupTransferActivity.start(settings, 501, 1006);
        KnightGroupTransferActivity screen = opened(KnightGroupTransferActivity.class);
        until(() -> row(screen, "Dawn Squire") != null);
        row(screen, "Dawn Squire").findViewById(R.id.knight_member_action).performClick();
        // The latest dialog is the one the row click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.H1).performClick();
        until(screen::isFinishing);
        assertEquals(1, role("3011"));
        assertEquals(0, role("3001"));
    }

    @Test
    public void aMemberIsRemovedAndAnApplicantAccepted() throws InterruptedException {
        // The removal screen must stay open after removing 3007.
        KnightGroupMemberRemoveActivity.start(settings, 501, 1006);
        KnightGroupMemberRemoveActivity remove = opened(KnightGroupMemberRemoveActivity.class);
        until(() -> row(remove, "Late Rider") != null);
        row(remove, "Late Rider").findViewById(R.id.knight_member_action).performClick();
        // Both conditions are awaited together, since the store and the reloaded list change at
        // different times.
        until(() -> role("3007") == -1 && row(remove, "Late Rider") == null);
        assertFalse(remove.isFinishing());

        // the applicant's name comes from the applicant's account
        JsonObject applicant = new JsonObject();
        applicant.addProperty("uid", "3010");
        applicant.addProperty("nickname", "Wind Rider");
        // Put into accounts before the apply screen is built, so its first load already finds this
        // nickname for 3010.
        server.store().put("accounts", "3010", applicant);
        KnightGroupApplyActivity.start(settings, 501, 1006);
        KnightGroupApplyActivity apply = opened(KnightGroupApplyActivity.class);
        until(() -> row(apply, "Wind Rider") != null);
        row(apply, "Wind Rider").findViewById(R.id.knight_member_action).performClick();
        // Accepting adds 3010 to the club with role 0. The same row's action label then changes to
        // "已同意", awaited separately because the list reloads after the store changes.
        until(() -> role("3010") == 0);
        until(() -> "已同意".contentEquals(((TextView) row(apply, "Wind Rider").findViewById(R.id.knight_member_action)).getText()));
    }
}
