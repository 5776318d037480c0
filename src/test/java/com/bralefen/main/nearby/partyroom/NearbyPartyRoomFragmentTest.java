package com.bralefen.main.nearby.partyroom;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The main screen's nearby tab, its party-room page: a signed-in user whom the server knows as a
 * guest who takes party-room orders gets the order button once the rooms are in; a listed room
 * opens on a tap and shows its seats; the tab's create control opens the create dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPartyRoomFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGuestWhoTakesOrdersGetsTheOrderButton() throws Exception {
        JsonObject guest = new JsonObject();
        guest.addProperty("nickname", "Guest Bo");
        guest.addProperty("price", 10);
        guest.addProperty("guest_status", 1);
        server.store().put("partyRoomGuests", "3001", guest);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View order = main.findViewById(R.id.aze);
        waitFor(() -> order.getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
    }

    @Test
    @Config(application = BaseApplication.class)
    public void aListedRoomOpensOnATapAndShowsItsHostAndFreeSeats() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(1));
        View decor = main.getWindow().getDecorView();
        waitFor(() -> !texts(decor, "Friday party").isEmpty());
        PrepareLiveActivityTest.tap(texts(decor, "Friday party").get(0));

        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<WatchesListActivity> room = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        // the room's seats: the host's name on the first, the others free
        waitFor(() -> room.get().findViewById(R.id.play_proom_layout) != null);
        View seats = room.get().findViewById(R.id.play_proom_layout);
        waitFor(() -> !texts(seats, "Lina").isEmpty() && texts(seats, "Free seat").size() == 3);
        PrepareLiveActivityTest.shown(texts(seats, "Lina").get(0));
        for (View free : texts(seats, "Free seat")) {
            PrepareLiveActivityTest.shown(free);
        }
        room.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void theCreateControlOpensTheCreateDialog() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(1));
        PrepareLiveActivityTest.tap(main.findViewById(R.id.nearby_create_room));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NearbyPartyRoomCreateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(application = BaseApplication.class)
    public void aCreatedRoomOpensWithTheUserAsHostAndAgainFromTheList() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Ann");
        server.store().put("accounts", "+8613800003001", account);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        UserUtils.setNickname("Ann");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(1));
        PrepareLiveActivityTest.tap(main.findViewById(R.id.nearby_create_room));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof NearbyPartyRoomCreateDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        PrepareLiveActivityTest.shown(edits(dialog).get(0)).setText("Fan party");
        PrepareLiveActivityTest.tap(texts(dialog, "Create").get(0));
        enterAsHost(main);
        controller.pause().stop().destroy();

        // entered again from the list of a new start
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = controller.get();
        PrepareLiveActivityTest.tap(((ViewGroup) again.findViewById(R.id.bmt)).getChildAt(1));
        waitFor(() -> !texts(again.getWindow().getDecorView(), "Fan party").isEmpty());
        PrepareLiveActivityTest.tap(texts(again.getWindow().getDecorView(), "Fan party").get(0));
        enterAsHost(again);
        controller.pause().stop().destroy();
    }

    /** The room opens with the user on the host's seat, not ended. */
    private void enterAsHost(MainActivity main) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> isRoom(started[0]) || isRoom(started[0] = shadowOf(main).getNextStartedActivity()));
        Intent intent = started[0];
        ActivityController<WatchesListActivity> room = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        waitFor(() -> room.get().findViewById(R.id.play_proom_layout) != null);
        View seats = room.get().findViewById(R.id.play_proom_layout);
        waitFor(() -> !texts(seats, "Ann").isEmpty() && texts(seats, "Free seat").size() == 3);
        room.pause().stop().destroy();
    }

    private static boolean isRoom(Intent intent) {
        return intent != null && intent.getComponent() != null
                && WatchesListActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    private static List<EditText> edits(View v) {
        List<EditText> found = new ArrayList<>();
        if (v instanceof EditText) {
            found.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(edits(((ViewGroup) v).getChildAt(i)));
        }
        return found;
    }

    /** The shown text views that read text. */
    private static List<View> texts(View v, String text) {
        List<View> found = new ArrayList<>();
        if (v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) v).getChildAt(i), text));
        }
        return found;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }
}
