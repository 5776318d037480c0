/*
 * Drives the personal fans group page against a server started before each test, with uid 2001 and
 * its token set. Each test opens the page either from an intent with the anchor id or from the
 * intent the Me tab's fans group entry produces. It then waits for server-filled text through
 * waitFor or onScreen, which pump the main looper until the text appears. The VIP tests read the
 * server's stored club back after each action, and rely on the members put into the store first.
 */
package com.bralefen.fansgroup.mygroup;

import static com.bralefen.live.PrepareLiveActivityTest.shown;
import static com.bralefen.live.PrepareLiveActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivityTest;
import com.bralefen.fansgroup.FansGroupDialogFragmentTest;
import com.bralefen.fansgroup.ModifyClubNameActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

/**
 * An anchor's fans group page from the server's club card; the anchor taps the name to rename the club. A user
 * without a fans group of their own opens theirs from the Me tab and sees an empty one; an anchor there fills,
 * empties and renames the VIP seats.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalFansGroupActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        // Uid 2001 is the anchor whose club the tests expect to read "Song Lovers"; a test acting
        // as another user sets both values again.
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheClubCardAndTheNameOpensRenaming() throws InterruptedException {
        // EXTRA_ANCHOR_ID equal to the logged-in uid opens that anchor's own club card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity.class)
                .putExtra(PersonalFansGroupActivity.EXTRA_ANCHOR_ID, "2001");
        PersonalFansGroupActivity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, intent).setup().get();
        // The name arrives from the server, so it is read only after waitFor sees it or gives up;
        // on timeout the assertion reports the text that is actually shown.
        TextView name = waitFor(activity, com.bralefen.fansgroup.R.id.k1, "Song Lovers");
        assertEquals("Song Lovers", name.getText().toString());

        name.performClick();
        // Robolectric does not start the next activity, so the test reads the queued intent and
        // its club_name extra instead.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyClubNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Song Lovers", next.getStringExtra("club_name"));
    }

    /** The page turned (recreated with its saved state) shows the club card again. */
    @Test
    public void theRecreatedPageShowsTheClubCardAgain() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity.class)
                .putExtra(PersonalFansGroupActivity.EXTRA_ANCHOR_ID, "2001");
        ActivityController<PersonalFansGroupActivity> page = Robolectric.buildActivity(PersonalFansGroupActivity.class, intent).setup();
        waitFor(page.get(), com.bralefen.fansgroup.R.id.k1, "Song Lovers");

        // recreate() destroys the page and builds a new instance from its saved state; page.get()
        // then returns that new instance, which must show the card again.
        page.recreate();
        TextView name = waitFor(page.get(), com.bralefen.fansgroup.R.id.k1, "Song Lovers");
        // waitFor returns null only if no view with this id appeared within 15 s.
        assertNotNull("the recreated page shows no club card", name);
        assertEquals("Song Lovers", shown(name).getText().toString());
    }

    @Test
    public void theMeTabsFansGroupsOfAUserWithoutOneShowsAnEmptyGroupNotAFailure() throws InterruptedException {
        // User 3001 has no fans club of their own, so the Me tab entry must open an empty page
        // rather than an error.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // MeTab.tap gives the intent the Me tab starts for this entry, and the page is built from
        // it.
        Intent opened = MeTab.tap(R.id.f1o);
        PersonalFansGroupActivity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, opened).setup().get();
        String empty = "Notice:The anchor has not written a notice yet";
        assertEquals(empty, waitFor(activity, com.bralefen.fansgroup.R.id.s1, empty).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(com.bralefen.fansgroup.R.id.d1)).getText().toString());
        assertFalse(activity.findViewById(com.bralefen.fansgroup.R.id.K).isShown());
    }

    /**
     * The anchor's own page from the Me tab: the VIP tab's open seat is given to a member found by the search,
     * emptied again, and another seat is renamed by a long press; the server keeps each change.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAnchorGivesEmptiesAndRenamesAVipSeat() throws InterruptedException {
        // The session is stored so the server maps token-2001 to uid 2001, and the seat changes
        // below are made as that anchor.
        server.store().put("sessions", "token-2001", JsonParser.parseString("{\"uid\":\"2001\"}").getAsJsonObject());
        // Member 3000009 is added to the club so the search can offer them as Mira.
        server.store().find("fansClubs", "2001").getAsJsonObject("members").add("3000009", JsonParser.parseString("{\"uid\":\"3000009\"}"));
        PersonalFansGroupActivity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, MeTab.tap(R.id.f1o)).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(com.bralefen.fansgroup.R.id.Z1)).getChildAt(0);
        // The tabs are built from a server reply, so all three must exist before the VIP tab at
        // index 2 is selected.
        LiveRoom.until(() -> tabs.getChildCount() == 3);
        FansGroupDialogFragmentTest.selectTab(activity.getWindow().getDecorView(), 2);
        // In the checks below, index 1 of seats is the Harmony seat and index 2 the Chorus seat.
        JsonArray seats = server.store().find("fansClubs", "2001").getAsJsonArray("vips");
        View page = activity.getWindow().getDecorView();

        // Tapping an open seat opens the member search dialog, which is then the latest dialog.
        tap(onScreen(page, "Harmony (open)"));
        View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) shown(search.findViewById(com.bralefen.fansgroup.R.id.vip_search_input))).setText("mir");
        tap(onScreen(search, "Mira"));
        // A filled seat reads "Harmony  Mira"; tapping it opens the dialog whose unset view
        // empties the seat again.
        tap(onScreen(page, "Harmony  Mira"));
        assertEquals("3000009", seats.get(1).getAsJsonObject().get("uid").getAsString());

        tap(ShadowDialog.getLatestDialog().findViewById(com.bralefen.fansgroup.R.id.vip_search_unset));
        onScreen(page, "Harmony (open)");
        // An emptied seat drops its uid key entirely.
        assertFalse(seats.get(1).getAsJsonObject().has("uid"));

        // A long press opens the rename dialog, and idling the looper lets it show before it is
        // looked up.
        assertTrue(onScreen(page, "Chorus (open)").performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) onScreen(edit, "Chorus")).setText("Backing");
        tap(onScreen(edit, "Save"));
        onScreen(page, "Backing (open)");
        // The rename changes vip_name only; the seat stays open.
        assertEquals("Backing", seats.get(2).getAsJsonObject().get("vip_name").getAsString());
    }

    /** The anchor types on while the search for the shorter key is still out: the list shows what the whole key finds. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSeatSearchShowsTheMembersOfTheLatestKey() throws InterruptedException {
        // Two members are stored so that the shorter key can match a member the longer key no
        // longer matches.
        server.store().put("sessions", "token-2001", JsonParser.parseString("{\"uid\":\"2001\"}").getAsJsonObject());
        JsonObject members = server.store().find("fansClubs", "2001").getAsJsonObject("members");
        members.add("3000009", JsonParser.parseString("{\"uid\":\"3000009\"}"));
        members.add("3000012", JsonParser.parseString("{\"uid\":\"3000012\"}"));
        PersonalFansGroupActivity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, MeTab.tap(R.id.f1o)).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(com.bralefen.fansgroup.R.id.Z1)).getChildAt(0);
        LiveRoom.until(() -> tabs.getChildCount() == 3);
        FansGroupDialogFragmentTest.selectTab(activity.getWindow().getDecorView(), 2);

        tap(onScreen(activity.getWindow().getDecorView(), "Harmony (open)"));
        View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        EditText input = shown(search.findViewById(com.bralefen.fansgroup.R.id.vip_search_input));
        input.setText("mira");
        // This setText runs before the reply for "mira" is handled, so two searches are out at
        // once and the list must end with the result of the later key.
        input.setText("mirab");
        onScreen(search, "Mirabel");
        // Mira must be absent once Mirabel shows, so a late reply for "mira" did not overwrite the
        // list.
        assertNull(WatchesListActivityTest.find(search, "Mira"));
    }

    /** The shown view under root that reads text, once the screen's frames bring it inside the window. */
    public static View onScreen(View root, String text) throws InterruptedException {
        // One-element arrays let the lambda, which may capture only effectively final locals, pass
        // the found view and its location out.
        View[] found = new View[1];
        int[] at = new int[2];
        LiveRoom.until(() -> {
            // Each round draws the whole tree into a fresh bitmap and advances the main looper by
            // one 16 ms frame, so scrolling and animations move on and the view can come into the
            // window.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            found[0] = WatchesListActivityTest.find(root, text);
            if (found[0] != null) {
                found[0].getLocationInWindow(at);
            }
            // A view counts only if it is found and its left edge lies inside the root's width.
            // For a root 1080 px wide, an x of 1200 means it is still on a pager's next page, so
            // the loop goes on.
            return found[0] != null && at[0] >= 0 && at[0] < root.getWidth();
        });
        return found[0];
    }

    /** The page's text view with this id, once it reads the text (or after 15 s). */
    private static TextView waitFor(PersonalFansGroupActivity activity, int id, String text) throws InterruptedException {
        // Polls every 10 ms for up to 15 s, idling the main looper each round so replies posted to
        // it are handled.
        TextView view = null;
        long end = System.currentTimeMillis() + 15000;
        // The id is looked up again each round because the view may not exist until the layout or
        // its data arrives.
        while ((view == null || !text.contentEquals(view.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            view = activity.findViewById(id);
            Thread.sleep(10);
        }
        // On timeout this is the last view found, which may be null or hold other text; callers
        // assert on the result.
        return view;
    }
}
