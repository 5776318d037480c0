package com.bralefen.proom.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.dialog.PartyRoomCameraPreviewDialog;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.proom.ProomLayoutListener;
import com.bralefen.proom.ProomLayoutManager;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.msgbean.ChatProomMsgBean;
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.video_render.engine.TargetBaseSurface;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.engine.utils.JSONUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Link-mic in a party room: a viewer taps an empty seat and asks for it, the host accepts, the
 * viewer joins and takes the seat. The room's screen (LivePRoomNew) hands the seat taps and the
 * accept message to the link group; here the test does as that screen does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ProomLinkGroupTest {

    private static final String SEAT = "{'name':'seatView','id':'seat%1$d','prop':{'seat':%1$d,'asHost':'%2$s',"
            + "'layout':{'left':%3$d,'top':40,'width':100,'height':100},'states':{"
            + "'empty':{'name':'emptyView','id':'empty%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
            + "'audio':{'name':'audioView','id':'audio%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'name%1$d','data':{'text':'sync:p_user.users[seat=%1$d].user.nickname'}},"
            + "{'name':'muteButton','id':'mute%1$d','prop':{'layout':{'right':0,'top':0,'width':20,'height':20}}}]}}},"
            + "'data':{'seatInfo':'sync:p_user.users[seat=%1$d]'}}";
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':["
            + String.format(SEAT, 1, "1", 0) + "," + String.format(SEAT, 2, "0", 120) + "]}";

    private StandInServer server;
    private FragmentActivity activity;
    private ProomLayoutManager manager;
    private ProomLinkGroup group;

    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s.replace('\'', '"'));
    }

    @Before
    public void openRoom() throws Exception {
        server = StandInServer.start().useForApp();
        JsonObject room = JsonParser.parseString("{'host':'2001','v':1,'users':[{'seat':'1','role':'host','av_flags':3,"
                + "'link_id':'h1','user':{'uid':'2001','nickname':'Host Anna'}}]}".replace('\'', '"')).getAsJsonObject();
        server.store().put("prooms", "9001", room);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        group = new ProomLinkGroup();
        group.setRoomInfoListener(new ProomLinkGroup.ProomLinkRoomInfoListener() {
            @Override public void setCanScroll(boolean set) { }
            @Override public String getSn() { return "sn-9001"; }
            @Override public String getUsign() { return ""; }
            @Override public String getChannel() { return ""; }
            @Override public boolean isAudioRoom() { return true; }
        });
        group.attach(activity);
        group.init("9001", "live-9001", true);
        group.setTargetUid("2001");

        manager = ProomLayoutManager.Companion.create();
        manager.setListener(new ProomLayoutListener() {
            @Override public void onUserClicked(ProomUser user, Rect rect) { group.onSeatClicked(user, rect); }
            @Override public void onOpenH5(String url) { }
            @Override public void onShowRanks(String uid) { }
            @Override public void onLinkControl(LinkControlBean bean) { group.onLinkControl(bean); }
            @Override public void onGiftClicked(ProomUser user) { }
            @Override public void onDyStream(String uid, ProomDyStreamBean bean) { group.updateDyStream(uid, bean); }
            @Override public void onLinkAction(int seat, boolean asHost, boolean asGuest) { group.onLinkAction(seat, asHost, asGuest); }
            @Override public void onFollow(String uid) { }
        });
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ProomLayoutManager.Companion.buildRoot(activity, json(LAYOUT), manager).getView());
        activity.setContentView(frame);
        manager.resetDataCenter();
        group.setLayoutManager(manager);
        group.setDataCenter(manager.getDataCenter());
        pullSeats();
    }

    @After
    public void closeRoom() {
        group.destroy();
        server.stop();
    }

    /** The room's p_user as the sync pull hands it to the screen. */
    private void pullSeats() throws Exception {
        String users = "{\"users\":" + server.store().find("prooms", "9001").get("users") + "}";
        manager.getDataCenter().updateUsers(true, JSONUtils.fromJson(ProomUsers.class, users));
        manager.getDataCenter().putSyncData("p_user", new JSONObject(users), true);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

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

    private View emptySeat(int seat) {
        return ((ViewGroup) manager.getSeatView(String.valueOf(seat)).getView()).getChildAt(0);
    }

    @Test
    public void aViewerAsksForASeatAndTakesItOnceTheHostAccepts() throws Exception {
        View empty2 = emptySeat(2);
        assertEquals(View.VISIBLE, empty2.getVisibility());
        empty2.performClick();

        waitFor(() -> linkOf("3001") != null && group.isApplying());
        JsonObject link = linkOf("3001");
        assertEquals("2", link.get("pos").getAsString());
        assertEquals("audio", link.get("mode").getAsString());

        // the host accepts: the server marks the link, the room's chat tells the viewer (239)
        link.addProperty("state", "accepted");
        ChatProomMsgBean accepted = new ChatProomMsgBean();
        accepted.uid = "3001";
        accepted.link_id = link.get("id").getAsString();
        accepted.seat = "2";
        group.handleAcceptMsg(accepted);

        waitFor(() -> group.isLinking());
        assertEquals("connected", linkOf("3001").get("state").getAsString());
        pullSeats();
        assertEquals(View.GONE, empty2.getVisibility());
        ViewGroup audio2 = (ViewGroup) ((ViewGroup) manager.getSeatView("2").getView()).getChildAt(1);
        assertEquals("3001", ((TextView) audio2.getChildAt(0)).getText().toString());

        // the new guest turns their own mic off on the server
        audio2.getChildAt(1).performClick();
        waitFor(() -> server.store().find("prooms", "9001").getAsJsonArray("users").get(1).getAsJsonObject().get("av_flags").getAsInt() == 2);
    }

    @Test
    public void theOwnerTakesTheHostSeatOnceTheCameraPreviewIsConfirmed() throws Exception {
        server.store().find("prooms", "9001").add("users", new JsonArray());
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
        BaseBean granted = new BaseBean();
        granted.data = "{\"permissions\":[{\"name\":\"as_host\"}]}";
        PRoomPermission permission = new PRoomPermission();
        permission.parseData(granted);
        group.setPermission(permission);
        pullSeats();
        // the plugin files that the preview needs, loaded as at the app's start
        DynamicLoaderMgr.getInstance().beginDownload();
        waitFor(DynamicLoaderMgr.getInstance()::isDownloadFinished);

        // the owner's ask goes through the server's prepare answer and the camera preview first
        emptySeat(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PartyRoomCameraPreviewDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertNull(linkOf("2001"));

        preview.findViewById(R.id.u5).performClick();
        waitFor(() -> linkOf("2001") != null);
        assertEquals("1", linkOf("2001").get("pos").getAsString());
        assertEquals("audio", linkOf("2001").get("mode").getAsString());
        assertFalse(preview.isShowing());
    }

    @Test
    public void theRoomsPictureShowsBehindTheSeatsUntilItIsCleared() throws Exception {
        File picture = new File(activity.getCacheDir(), "room-bg.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TargetScreenSurface screen = new TargetScreenSurface("proom-test");
        screen.setSize(720, 1280);

        group.setImageBackground(new TargetBaseSurface[]{screen}, screen, "file://" + picture.getAbsolutePath(), true);
        waitFor(() -> VideoRenderEngine.INSTANCE.getScreenWidgets(screen).size() == 1);
        assertTrue(group.hasSurfaces());

        group.clearBackground(new TargetBaseSurface[]{screen}, true);
        waitFor(() -> VideoRenderEngine.INSTANCE.getScreenWidgets(screen).isEmpty());
        assertFalse(group.hasSurfaces());
    }

    @Test
    public void aSeatTakenMeanwhileIsRefusedWithTheServersReason() throws Exception {
        JsonObject other = JsonParser.parseString("{\"seat\":\"2\",\"role\":\"guest\",\"av_flags\":3,\"user\":{\"uid\":\"4001\"}}").getAsJsonObject();
        server.store().find("prooms", "9001").getAsJsonArray("users").add(other);

        emptySeat(2).performClick();

        waitFor(() -> "This seat is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(group.isApplying());
        assertNull(linkOf("3001"));
    }
}
