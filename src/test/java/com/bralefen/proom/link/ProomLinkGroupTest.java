/*
 * Runs the party room's link-mic flow end to end under Robolectric against a local server started
 * for each test. The server's store holds the room (prooms/9001, with the layout and a host on
 * seat 1), its live (lives/live-9001), the link asks (proomLinks) and the daily missions. Each
 * test signs a user in, opens the room through the same jump a feed card uses, builds
 * WatchesListActivity from the started intent and waits until two seats show inside the PlayView.
 * Seats are found by the shape of their views, and waitFor keeps draining the main looper so
 * server answers, syncs and chat events are handled between checks. Afterwards the activity is
 * destroyed, the shared sync puller stopped and the server shut down.
 */
package com.bralefen.proom.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.dialog.AppListPermissionMgr;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomCameraPreviewDialog;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.mytask.MyAssignmentActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncPull;
import com.prinono.zego.PlayView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Link-mic in a party room opened from a feed, as the watch screen opens it (its mode LivePRoomNew
 * hands the seat taps and the room's messages to its link group): a viewer taps an empty seat and
 * asks for it, the host accepts, the viewer joins and the seat shows them; the room's picture
 * shows behind the seats.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ProomLinkGroupTest {

    /**
     * Here the audio state holds only a name and a mute button, and a video state with a name
     * label is added. collectSeats relies on this shape: three states, and an audio state of two
     * children led by a TextView.
     */
    private static final String SEAT = "{'name':'seatView','id':'seat%1$d','prop':{'seat':%1$d,'asHost':'%2$s',"
            + "'layout':{'left':%3$d,'top':40,'width':100,'height':100},'states':{"
            + "'empty':{'name':'emptyView','id':'empty%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
            + "'audio':{'name':'audioView','id':'audio%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'name%1$d','data':{'text':'sync:p_user.users[seat=%1$d].user.nickname'}},"
            + "{'name':'muteButton','id':'mute%1$d','prop':{'layout':{'right':0,'top':0,'width':20,'height':20}}}]},"
            + "'video':{'name':'videoView','id':'video%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'vname%1$d','data':{'text':'sync:p_user.users[seat=%1$d].user.nickname'}}]}}},"
            + "'data':{'seatInfo':'sync:p_user.users[seat=%1$d]'}}";
    /**
     * Two seats: seat 1 at left 0 built with asHost "1", and seat 2 at left 120 with asHost "0".
     */
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':["
            + String.format(SEAT, 1, "1", 0) + "," + String.format(SEAT, 2, "0", 120) + "]}";

    private StandInServer server;
    /**
     * Null until openRoom builds the activity. A test that destroys the activity itself sets it
     * back to null, so closeRoom doesn't run the lifecycle twice.
     */
    private ActivityController<WatchesListActivity> controller;
    /**
     * Found once in openRoom; the picture test reads its screen surface.
     */
    private PlayView playView;

    @Before
    public void openServer() throws Exception {
        // Started before each test and made the server the app talks to; closeRoom stops it.
        server = StandInServer.start().useForApp();
        // Host 2001 and one seated user, the host on seat 1 with link_id h1, so seat 2 starts
        // free.
        JsonObject room = JsonParser.parseString(("{'host':'2001','v':1,'layout':" + LAYOUT + ",'users':[{'seat':'1','role':'host','av_flags':3,"
                + "'link_id':'h1','user':{'uid':'2001','nickname':'Host Anna'}}]}").replace('\'', '"')).getAsJsonObject();
        server.store().put("prooms", "9001", room);
        // the room's live, which the watch screen asks for (a live not found shows its finish view)
        server.store().put("lives", "live-9001", JsonParser.parseString("{\"title\":\"Party\",\"watches\":0,\"author\":{\"uid\":\"2001\"}}").getAsJsonObject());
        // Camera and microphone are granted to the app before any test opens the room.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void closeRoom() {
        // controller is null when openRoom failed before building the activity or when the test
        // already destroyed it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The sync puller is a shared instance, so it is stopped here, before the server goes
        // down.
        MultiSyncPull.Companion.getInstance().stopSync();
        server.stop();
    }

    /** A signed-in user whose real name is verified (a seat asks for it). */
    private void signIn(String uid) {
        // The uid marks who is signed in, realname_status true covers the seat's real-name check,
        // and the token is built from the uid, e.g. "token-3001".
        PreferenceManagerLite.setString("uid", uid);
        PreferenceManagerLite.setBoolean("realname_status", true);
        UserUtilsLite.setToken("token-" + uid);
    }

    private void openRoom() throws Exception {
        // relateid and publicroom must match the keys stored in openServer for the screen to find
        // this live and room.
        LiveFeed feed = new LiveFeed();
        feed.relateid = "live-9001";
        feed.publicroom = "9001";
        feed.isPRoom = true;
        // the live's stream, as the live lists give it (a link joins on it)
        feed.setSn("stream_live-9001");
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        // The jump only starts an intent; it is taken from the shadow application and the activity
        // is built from it, with setup running it up to resumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        ViewGroup root = controller.get().findViewById(R.id.b9m);
        // Waits until the layout has loaded and both seats are built; until then seats returns an
        // empty list.
        waitFor(() -> seats(root).size() == 2);
        playView = playViewOf(root);
    }

    /**
     * Searches only root's direct children, and returns null while no PlayView has been added.
     */
    private static PlayView playViewOf(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PlayView) {
                return (PlayView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** The room's seats in layout order, once its layout shows: each holds its empty, audio (name, mic) and video (name) views. */
    private static List<ViewGroup> seats(ViewGroup root) {
        List<ViewGroup> seats = new ArrayList<>();
        PlayView playView = playViewOf(root);
        if (playView != null) {
            collectSeats(playView.proomLayout, seats);
        }
        return seats;
    }

    /**
     * A group counts as a seat when it has three children and its second child is a group of two
     * whose first is a TextView (the audio state's name and mute). The search stops descending
     * there, and any other group of that shape would be counted too.
     */
    private static void collectSeats(View v, List<ViewGroup> out) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (g.getChildCount() == 3 && g.getChildAt(1) instanceof ViewGroup && ((ViewGroup) g.getChildAt(1)).getChildCount() == 2
                    && ((ViewGroup) g.getChildAt(1)).getChildAt(0) instanceof TextView) {
                out.add(g);
                return;
            }
            for (int i = 0; i < g.getChildCount(); i++) {
                collectSeats(g.getChildAt(i), out);
            }
        }
    }

    /**
     * True if this view or any descendant is a TextView with exactly this text; visibility is not
     * checked.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Polls for up to ten seconds, running the main looper's queued tasks and sleeping 10 ms
     * between checks so background work can finish and post back. The final assertTrue fails the
     * test if time ran out.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the first link whose uid matches, with its table key added as "id", or null if that
     * user has no link.
     */
    private JsonObject linkOf(String uid) {
        for (Map.Entry<String, JsonElement> e : server.store().table("proomLinks").entrySet()) {
            if (uid.equals(e.getValue().getAsJsonObject().get("uid").getAsString())) {
                JsonObject link = e.getValue().getAsJsonObject();
                link.addProperty("id", e.getKey());
                return link;
            }
        }
        return null;
    }

    @Test
    public void aViewerAsksForASeatAndTakesItOnceTheHostAccepts() throws Exception {
        // 3001 is a viewer, not the room's host 2001.
        signIn("3001");
        openRoom();
        ViewGroup root = controller.get().findViewById(R.id.b9m);
        // Index 1 is seat 2, the free one, and child 0 is its empty state.
        View empty2 = seats(root).get(1).getChildAt(0);
        waitFor(() -> empty2.getVisibility() == View.VISIBLE);
        empty2.performClick();

        // The link record is read only once the group reports it is applying.
        waitFor(() -> ProomLinkGroup.of(controller.get()).isApplying());
        JsonObject link = linkOf("3001");
        // The ask names seat 2 and video mode.
        assertEquals("2", link.get("pos").getAsString());
        assertEquals("video", link.get("mode").getAsString());

        // the host accepts: the server marks the link, the room's chat tells the viewer (239)
        link.addProperty("state", "accepted");
        // Type 239 carries the viewer's uid, the link's proomLinks key as link_id and the seat,
        // matching the ask; roomid is the live's id.
        EventBusManager.getInstance().getBus().post(ChatFactory.createChildChat("{\"type\":239,\"roomid\":\"live-9001\",\"extends\":"
                + "{\"uid\":\"3001\",\"link_id\":\"" + link.get("id").getAsString() + "\",\"seat\":\"2\"}}"));

        // the viewer joins the link and the room's next sync seats them
        waitFor(() -> "connected".equals(linkOf("3001").get("state").getAsString()));
        // Child 2 is the video state, matching the video mode of the ask.
        View video2 = seats(root).get(1).getChildAt(2);
        waitFor(() -> video2.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty2.getVisibility());
        // The video state's label is checked for the text "3001".
        assertTrue(hasText(video2, "3001"));
    }

    @Test
    public void theTaskCentreRefusesADoubleRewardWhileTheSeatAskWaits() throws Exception {
        // the daily task's reward may be doubled by a video ad
        JsonObject settings = new JsonObject();
        // The first mission of the daily group gets the double_reward setting.
        settings.addProperty("double_reward", true);
        server.store().find("missionGroups", "daily").getAsJsonArray("mission_list").get(0).getAsJsonObject().add("settings", settings);
        AppListPermissionMgr.Companion.setAllowed(true);
        signIn("3001");
        openRoom();
        ViewGroup root = controller.get().findViewById(R.id.b9m);
        View empty2 = seats(root).get(1).getChildAt(0);
        waitFor(() -> empty2.getVisibility() == View.VISIBLE);
        empty2.performClick();
        // The ask is sent and still waits for the host when the task centre opens.
        waitFor(() -> ProomLinkGroup.of(controller.get()).isApplying());

        // the host has not answered: the task centre offers the double reward and refuses it
        MyAssignmentActivity.start(controller.get(), false, true);
        // start only fires an intent from the watch screen; the task activity is built from that
        // intent.
        MyAssignmentActivity tasks = Robolectric.buildActivity(MyAssignmentActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ViewGroup list = (ViewGroup) ((ViewGroup) tasks.getSupportFragmentManager().findFragmentById(R.id.a2j).getView()).getChildAt(0);
        // Waits until both of the list's children have loaded.
        waitFor(() -> list.getChildCount() == 2);
        ViewGroup rows = list.getChildAt(0).findViewById(R.id.dqe);
        rows.getChildAt(0).findViewById(R.id.e2g).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.task_tip_positive_me).performClick();
        // The refusal is shown as a toast with this text.
        assertEquals("连麦过程中暂不支持领取双倍奖励哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(choice.isShowing());
        // The server's reward_status for the mission reads 0 after the refusal.
        assertEquals(0, server.store().find("missionGroups", "daily").getAsJsonArray("mission_list").get(0)
                .getAsJsonObject().get("reward_status").getAsInt());
    }

    @Test
    public void theOwnerTakesTheHostSeatOnceTheCameraPreviewIsConfirmed() throws Exception {
        // Emptying the users frees seat 1, which room owner 2001 then takes.
        server.store().find("prooms", "9001").add("users", new JsonArray());
        signIn("2001");
        // the plugin files that the preview needs, loaded as at the app's start
        DynamicLoaderMgr.getInstance().beginDownload();
        // Polls until the loader reports its download finished.
        waitFor(DynamicLoaderMgr.getInstance()::isDownloadFinished);
        openRoom();
        ViewGroup root = controller.get().findViewById(R.id.b9m);
        // the owner's rights in the room come in their own answer, apart from the seats: a tap before them is dropped
        waitFor(() -> PRoomPermission.hasAsHost(ProomLinkGroup.of(controller.get()).getPermission()));

        // the owner's ask goes through the server's prepare answer and the camera preview first
        seats(root).get(0).getChildAt(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PartyRoomCameraPreviewDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // While the preview is open, no link exists yet for 2001.
        assertNull(linkOf("2001"));

        preview.findViewById(R.id.u5).performClick();
        // The link appears only after the tap in the preview.
        waitFor(() -> linkOf("2001") != null);
        // The owner's link names seat 1 and video mode.
        assertEquals("1", linkOf("2001").get("pos").getAsString());
        assertEquals("video", linkOf("2001").get("mode").getAsString());
        assertFalse(preview.isShowing());
    }

    @Test
    public void theRoomsPictureShowsBehindTheSeatsUntilTheViewerLeaves() throws Exception {
        // A 4×4 PNG written to the cache dir serves as the room's background.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "room-bg.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JsonObject info = new JsonObject();
        info.addProperty("prid", "9001");
        info.addProperty("liveid", "live-9001");
        info.addProperty("background", "file://" + picture.getAbsolutePath());
        // The room info ties prid 9001 to live-9001.
        server.store().find("prooms", "9001").add("room", info);
        signIn("3001");
        openRoom();
        TargetScreenSurface screen = playView.screenSurface;
        // Once the room opens, the PlayView's screen surface holds exactly one widget.
        waitFor(() -> VideoRenderEngine.INSTANCE.getScreenWidgets(screen).size() == 1);

        // Destroying the activity is the viewer leaving; controller is nulled so closeRoom won't
        // run the lifecycle again.
        controller.pause().stop().destroy();
        controller = null;
        // The widget list of the same surface must then become empty.
        waitFor(() -> VideoRenderEngine.INSTANCE.getScreenWidgets(screen).isEmpty());
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedWithTheServersReason() throws Exception {
        signIn("3001");
        openRoom();
        ViewGroup root = controller.get().findViewById(R.id.b9m);
        View empty2 = seats(root).get(1).getChildAt(0);
        waitFor(() -> empty2.getVisibility() == View.VISIBLE);
        // another viewer takes the seat before the room's next sync reaches the screen
        JsonObject other = JsonParser.parseString("{\"seat\":\"2\",\"role\":\"guest\",\"av_flags\":3,\"user\":{\"uid\":\"4001\"}}").getAsJsonObject();
        // The other guest is added straight to the server's room, so the screen still shows seat 2
        // empty when it is tapped.
        server.store().find("prooms", "9001").getAsJsonArray("users").add(other);

        empty2.performClick();

        // The refusal text comes back from the server and is shown as a toast.
        waitFor(() -> "This seat is taken".equals(ShadowToast.getTextOfLatestToast()));
        // No link is recorded for 3001.
        assertNull(linkOf("3001"));
    }
}
