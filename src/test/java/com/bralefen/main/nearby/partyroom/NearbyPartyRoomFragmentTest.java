package com.bralefen.main.nearby.partyroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.detail.PartyRoomWatchTest;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.live.hard.HardLiveActivityTest;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClientNative;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncPull;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The main screen's nearby tab, its party-room page: a signed-in user whom the server knows as a
 * guest who takes party-room orders gets the order button once the rooms are in; a listed room
 * opens on a tap and shows its seats, a free seat tapped is the user's once the host accepts, and a
 * chat line sent there shows in its chat; the tab's create control opens the create dialog, and a
 * room created there opens with the user as its host, again from the list after the user has been live.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyPartyRoomFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity> main;
    private ActivityController<WatchesListActivity> room;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        MultiSyncPull.Companion.getInstance().stopSync();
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
        View seats = enterFridayParty().findViewById(R.id.play_proom_layout);
        PrepareLiveActivityTest.shown(texts(seats, "Lina").get(0));
        for (View free : texts(seats, "Free seat")) {
            PrepareLiveActivityTest.shown(free);
        }
    }

    @Test
    @Config(application = BaseApplication.class)
    public void aFreeSeatTappedIsTakenOnceTheHostAcceptsAndTheServerKeepsIt() throws Exception {
        // a verified user, who lets the room use the camera and mic
        PreferenceManagerLite.setBoolean("realname_status", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        View seats = enterFridayParty().findViewById(R.id.play_proom_layout);
        PrepareLiveActivityTest.tap(texts(seats, "Free seat").get(0));
        waitFor(() -> server.store().table("proomLinks").size() == 1);
        String linkId = server.store().table("proomLinks").keySet().iterator().next();
        JsonObject link = server.store().find("proomLinks", linkId);
        assertEquals("2", link.get("pos").getAsString());

        // the host accepts: the server marks the link, the room's chat tells the user (239)
        link.addProperty("state", "accepted");
        EventBusManager.getInstance().getBus().post(ChatFactory.createChildChat("{\"type\":239,\"roomid\":\"1101\",\"extends\":"
                + "{\"uid\":\"3001\",\"link_id\":\"" + linkId + "\",\"seat\":\"2\"}}"));
        waitFor(() -> !texts(seats, "3001").isEmpty() && texts(seats, "Free seat").size() == 2);
        PrepareLiveActivityTest.shown(texts(seats, "3001").get(0));
        JsonObject seated = server.store().find("prooms", "5000001").getAsJsonArray("users").get(1).getAsJsonObject();
        assertEquals("2", seated.get("seat").getAsString());
        assertEquals("3001", seated.getAsJsonObject("user").get("uid").getAsString());
    }

    @Test
    @Config(application = BaseApplication.class)
    public void aChatLineSentInTheRoomShowsInItsChat() throws Exception {
        WatchesListActivity room = enterFridayParty();
        PrepareLiveActivityTest.tap(room.findViewById(R.id.ar3));
        View input = room.findViewById(R.id.aji);
        PrepareLiveActivityTest.shown(PartyRoomWatchTest.first(input, EditText.class)).setText("Hi party");
        PrepareLiveActivityTest.tap(PartyRoomWatchTest.first(input, Button.class));
        waitFor(() -> !texts(room.findViewById(R.id.cs6), " Hi party").isEmpty());
        assertEquals("Hi party", server.store().find("roomChats", "1101").getAsJsonArray("messages").get(0)
                .getAsJsonObject().get("content").getAsString());
    }

    @Test
    @Config(application = BaseApplication.class)
    public void aRoomLeftBeforeItsPermissionAnswerComesTakesTheLateAnswerQuietly() throws Exception {
        Intent intent = tapFridayParty();
        // the server's answers (each reads its store) wait until the user has closed the room
        synchronized (server.store()) {
            room = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
            waitFor(() -> room.get().findViewById(R.id.cgr) != null && room.get().findViewById(R.id.cgr).isShown());
            PrepareLiveActivityTest.tap(room.get().findViewById(R.id.cgr));
            // the first close shows the swipe guide; the close beside it leaves
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            PrepareLiveActivityTest.tap(room.get().findViewById(R.id.cgr));
            assertTrue(room.get().isFinishing());
            room.pause().stop().destroy();
            room = null;
        }
        // the room's permission answer comes after it is gone
        waitFor(() -> HttpClientNative.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** User 3001 taps "Friday party" on the nearby tab's party page: the room's screen to start. */
    private Intent tapFridayParty() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        PrepareLiveActivityTest.tap(((ViewGroup) main.get().findViewById(R.id.bmt)).getChildAt(1));
        View decor = main.get().getWindow().getDecorView();
        waitFor(() -> !texts(decor, "Friday party").isEmpty());
        PrepareLiveActivityTest.tap(texts(decor, "Friday party").get(0));
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** User 3001 opens "Friday party" from the nearby tab's party page; the room shows once its entering page goes. */
    private WatchesListActivity enterFridayParty() throws Exception {
        room = Robolectric.buildActivity(WatchesListActivity.class, tapFridayParty()).setup();
        // the room's seats: the host's name on the first, the others free, no longer under the entering page
        waitFor(() -> room.get().findViewById(R.id.play_proom_layout) != null);
        View seats = room.get().findViewById(R.id.play_proom_layout);
        waitFor(() -> !texts(seats, "Lina").isEmpty() && texts(seats, "Free seat").size() == 3);
        View roomDecor = room.get().getWindow().getDecorView();
        waitFor(() -> texts(roomDecor, room.get().getString(R.string.ax0)).isEmpty());
        return room.get();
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
        PrepareLiveActivityTest.shown(PartyRoomWatchTest.first(dialog, EditText.class)).setText("Fan party");
        PrepareLiveActivityTest.tap(texts(dialog, "Create").get(0));
        enterAsHost(main);
        controller.pause().stop().destroy();

        // the user goes live from the + tab and ends it with the close, confirmed in the quit sheet
        HardLiveActivity live = HardLiveActivityTest.goLiveFromHome();
        PrepareLiveActivityTest.tap(texts(live.getWindow().getDecorView(), live.getString(R.string.golive_quit_confirm)).get(0));
        shadowOf(Looper.getMainLooper()).idle();
        PrepareLiveActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sv));
        waitFor(live::isFinishing);

        // entered again from the list of a new start, after the user has been live
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = controller.get();
        PrepareLiveActivityTest.tap(((ViewGroup) again.findViewById(R.id.bmt)).getChildAt(1));
        waitFor(() -> !texts(again.getWindow().getDecorView(), "Fan party").isEmpty());
        PrepareLiveActivityTest.tap(texts(again.getWindow().getDecorView(), "Fan party").get(0));
        enterAsHost(again);
        controller.pause().stop().destroy();
    }

    /** The room opens with the user on the host's seat, no longer under the entering page. */
    private void enterAsHost(MainActivity main) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(() -> isRoom(started[0]) || isRoom(started[0] = shadowOf(main).getNextStartedActivity()));
        Intent intent = started[0];
        ActivityController<WatchesListActivity> room = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        waitFor(() -> room.get().findViewById(R.id.play_proom_layout) != null);
        View seats = room.get().findViewById(R.id.play_proom_layout);
        waitFor(() -> !texts(seats, "Ann").isEmpty() && texts(seats, "Free seat").size() == 3);
        View roomDecor = room.get().getWindow().getDecorView();
        waitFor(() -> texts(roomDecor, room.get().getString(R.string.ax0)).isEmpty());
        room.pause().stop().destroy();
    }

    private static boolean isRoom(Intent intent) {
        return intent != null && intent.getComponent() != null
                && WatchesListActivity.class.getName().equals(intent.getComponent().getClassName());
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
