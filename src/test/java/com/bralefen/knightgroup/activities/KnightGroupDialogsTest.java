/*
 * Opens knight group sheets over live room 1001 and from a link, running under BaseApplication
 * with native graphics. knightGroupFromTheRoom taps the room's more button and then a menu cell.
 * started waits for one of the given sheet classes to be launched, and the returned intent is
 * built into an activity whose list is then read. User 3001 gets the belongs sheet carrying the
 * live id, and user 3009 gets the list sheet, where the first anchor's badge opens a profile link.
 * A link with club_id 502, passed through ActivityH5Dispatch, opens the other-group sheet.
 */
package com.bralefen.knightgroup.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.detail.LiveRoom;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The knight group sheets over a live room: from the game room's more menu, a member's own group, or
 * for a user in none the hall (whose anchor of this room leads to the anchor's profile); another
 * user's group by its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KnightGroupDialogsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the uid and the matching token, for example 3009 and token-3009. Each test calls it
     * before building anything.
     */
    private static void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
    }

    /** The game room 1001's more menu, its knight group cell tapped: the sheet it starts. */
    private static Intent knightGroupFromTheRoom() throws Exception {
        PlayView playView = LiveRoom.playView(LiveRoom.open(LiveRoom.gameFeed()).get());
        playView.bottomView.moreBtnContainer.performClick();
        // Runs the work posted by the click, so the menu dialog read next is the one it opened.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.d8o).performClick();
        // Either sheet may start, depending on the signed-in user. Each test asserts the class it
        // expects.
        return started(KnightGroupBelongsDialogActivity.class, KnightGroupListDialogActivity.class);
    }

    /**
     * Pops started intents from the application until one names a wanted class, skipping any
     * others, and throws after 15000 ms. It sleeps only when nothing was pending, so a backlog of
     * unrelated intents is drained without delay.
     */
    private static Intent started(Class<?>... wanted) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            for (Class<?> c : wanted) {
                // next is null when nothing has started yet. Its component is null for an intent
                // that names no class, such as one built only from a link.
                if (next != null && next.getComponent() != null && c.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            if (next == null) {
                Thread.sleep(10);
            }
        }
        throw new AssertionError("none of the sheets started");
    }

    /** The first row of the group sheet, once loaded. */
    private static String firstRow(Activity sheet) throws InterruptedException {
        // Same wait as the page's helper: idle the looper, measure UNSPECIFIED, lay out at 1080 by
        // 1920, and take the first direct TextView child. It returns its text, or null after 15000
        // ms.
        KnightGroupBaseRecyclerViewWrapper<?, ?> wrapper = sheet.findViewById(R.id.S0);
        RecyclerView list = wrapper.getRecyclerView();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof TextView) {
                    return ((TextView) list.getChildAt(i)).getText().toString();
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void aMemberSeesTheirGroupFromTheRoom() throws Exception {
        signIn("3001");
        Intent sheet = knightGroupFromTheRoom();
        assertEquals(KnightGroupBelongsDialogActivity.class.getName(), sheet.getComponent().getClassName());
        // The sheet must carry the room's id, 1001, under EXTRA_LIVE_ID.
        assertEquals("1001", sheet.getStringExtra(KnightGroupBelongsDialogActivity.EXTRA_LIVE_ID));
        KnightGroupBelongsDialogActivity activity = Robolectric.buildActivity(KnightGroupBelongsDialogActivity.class, sheet).setup().get();
        assertEquals("Night Riders Lv.3 12 members", firstRow(activity));
    }

    @Test
    public void aUserInNoGroupGetsTheHallWhereThisRoomsAnchorOpensTheirProfile() throws Exception {
        signIn("3009");
        Intent sheet = knightGroupFromTheRoom();
        assertEquals(KnightGroupListDialogActivity.class.getName(), sheet.getComponent().getClassName());
        KnightGroupListDialogActivity hall = Robolectric.buildActivity(KnightGroupListDialogActivity.class, sheet).setup().get();
        RecyclerView list = ((KnightGroupBaseRecyclerViewWrapper<?, ?>) hall.findViewById(R.id.U0)).getRecyclerView();
        long end = System.currentTimeMillis() + 15000;
        // Waits until the adapter holds at least 3 items, or until 15000 ms pass.
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exact specs of 1080 by 5000 lay out far more height than the 1920 used elsewhere, so the
        // views looked up by id next are created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // The lookups start at the decor view, so they search the whole window, including the
        // list's rows.
        View root = hall.getWindow().getDecorView();
        assertEquals("Anchor A", ((TextView) root.findViewById(R.id.rank_nickname_1)).getText().toString());

        // Anchor A is live in this very room: the badge opens the anchor's profile, not the room again
        root.findViewById(R.id.rank_badge_1).performClick();
        // The badge's intent is read from the application's queue. It must carry the profile link
        // for userid 2001.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("bralefen://bralefen.com/goto/profile?userid=2001", opened.getData().toString());
    }

    @Test
    public void anotherUsersGroupOpensByItsLink() throws Exception {
        // Only this test initialises AppEnvLite, sets the privacy policy as agreed and grants the
        // phone and storage permissions, all before signing in and dispatching the link.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("3001");
        // The link is started on the application. The intent it records is then built into
        // ActivityH5Dispatch, whose setup passes it on to a sheet.
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/otherKnightage?club_id=502").start(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(ActivityH5Dispatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Only the other-group sheet is awaited; intents of any other class started along the way
        // are skipped.
        Intent sheet = started(KnightGroupOtherDialogActivity.class);
        KnightGroupOtherDialogActivity activity = Robolectric.buildActivity(KnightGroupOtherDialogActivity.class, sheet).setup().get();
        // user 3001 rides with Night Riders; the sheet shows the linked group
        assertEquals("Morning Guard Lv.1 1 members", firstRow(activity));
    }
}
