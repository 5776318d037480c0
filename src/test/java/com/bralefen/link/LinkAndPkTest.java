package com.bralefen.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bralefen.live.LiveFragment;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.SettingActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushBean;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.widgets.LianMaiInviteDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A host live on the live screen (3001) and anchor B (2002, live 1002), whose app's requests the
 * test sends: B's link invite reaches the live screen as the server's push, the host takes it
 * there, and B's room shows the link; a linked PK that B starts runs on the live screen and ends
 * when its time is reported over by both.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAndPkTest {

    private static final String B_TOKEN = "token-2002";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** What anchor B's app sends (a form post with its token); answers the envelope's data, failing on a refusal. */
    private JsonObject asB(String path, String... params) throws Exception {
        JsonObject answer = answerToB(server, path, params);
        assertEquals(answer.toString(), 0, answer.get("errno").getAsInt());
        return answer.getAsJsonObject("data");
    }

    /** What anchor B's app sends (a form post with its token); answers the whole envelope. */
    public static JsonObject answerToB(StandInServer server, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder("token=" + B_TOKEN + "&uid=2002");
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The server's push to the host (its type and fields), handed over as the app's push processing does. */
    private static void pushToHost(int type, BasePushMessage message, JsonObject fields) throws Exception {
        PushBean bean = new PushBean();
        bean.mType = type;
        bean.mTraceid = "push-" + type + "-" + System.nanoTime();
        bean.mTime = System.currentTimeMillis() / 1000;
        bean.mBasePushMessage = message;
        bean.parse(new JSONObject(fields.toString()));
        EventBusManager.getInstance().getBus().post(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host goes live from the home screen's go-live page; answers the live screen. */
    private static HardLiveActivity goLive() throws Exception {
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity prepare = PrepareLiveActivityTest.openFromHome();
        ((EditText) prepare.findViewById(com.ixvavan.kuaiya.R.id.ag8)).setText("Evening songs");
        prepare.findViewById(com.ixvavan.kuaiya.R.id.pk).performClick();
        Intent[] started = new Intent[1];
        long end = System.currentTimeMillis() + 15000;
        while ((started[0] = shadowOf(prepare).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertEquals(HardLiveActivity.class.getName(), started[0].getComponent().getClassName());
        HardLiveActivity activity = Robolectric.buildActivity(HardLiveActivity.class, started[0]).setup().get();
        LiveFragment live = (LiveFragment) activity.getSupportFragmentManager().findFragmentById(com.qihoo.qchatkit.R.id.rl_main);
        end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && !live.isLiving() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertFalse(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        assertTrue(live.isLiving());
        return activity;
    }

    /** B invites the host to link; the invite comes to the live screen as the server's push (type 61). */
    private String inviteFromB(String hostLive) throws Exception {
        String inviteId = asB("/link/invite", "liveid", "1002", "uid", "3001", "guest_liveid", hostLive, "linktype", "friend")
                .get("inviteid").getAsString();
        JsonObject push = new JsonObject();
        push.addProperty("liveid", hostLive);
        push.addProperty("inviteid", inviteId);
        push.add("author", server.store().find("lives", "1002").get("author").deepCopy());
        pushToHost(61, new PushLianmaiBean(), push);
        return inviteId;
    }

    private static Button button(View root) {
        if (root instanceof Button) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Taps the invite dialog's confirm button. */
    private static void takeInvite() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LianMaiInviteDialog);
        assertTrue(dialog.isShowing());
        button(dialog.getWindow().getDecorView()).performClick();
    }

    private String state(String inviteId) {
        return server.store().find("linkInvites", inviteId).get("state").getAsString();
    }

    @Test
    public void anInviteTakenBackIsRefusedOnTheLiveScreenAndATakenOneLinksTheRooms() throws Exception {
        HardLiveActivity activity = goLive();
        String hostLive = activity.getIntent().getStringExtra("SN").substring("stream_".length());

        // B takes its first invite back before the host answers: the host's yes is refused and shown
        String first = inviteFromB(hostLive);
        asB("/link/cancelInvite", "inviteid", first);
        takeInvite();
        idleUntil(() -> "the invite is cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cancelled", state(first));

        // the second invite is taken: B's live links the host, as B's watchers' feed shows
        String second = inviteFromB(hostLive);
        takeInvite();
        idleUntil(() -> "accepted".equals(state(second)));
        JsonObject link = server.store().find("lives", "1002").getAsJsonObject("link");
        assertNotNull(link);
        JsonObject slave = link.getAsJsonArray("slave").get(0).getAsJsonObject();
        assertEquals("3001", slave.getAsJsonObject("guest").get("uid").getAsString());
        assertEquals(hostLive, slave.get("liveid").getAsString());
    }

    @Test
    public void aLinkPkTakenOnTheLiveScreenRunsUntilBothAnchorsReportItsEnd() throws Exception {
        HardLiveActivity activity = goLive();
        String hostLive = activity.getIntent().getStringExtra("SN").substring("stream_".length());
        LinkPkAuchorManager links = (LinkPkAuchorManager) activity.getLinkManager();

        // B invites the host to a link PK; the host takes it in the PK invite dialog
        String inviteId = asB("/link/invite", "liveid", "1002", "uid", "3001", "guest_liveid", hostLive, "linktype", "pk")
                .get("inviteid").getAsString();
        JsonObject push = new JsonObject();
        push.addProperty("liveid", hostLive);
        push.addProperty("inviteid", inviteId);
        push.add("author", server.store().find("lives", "1002").get("author").deepCopy());
        JsonObject extra = new JsonObject();
        extra.addProperty("pk", true);
        extra.addProperty("time_limit", "300");
        push.add("extra", extra);
        pushToHost(61, new PushLianmaiBean(), push);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof PKInviteDialog);
        ((ViewGroup) button(dialog.getWindow().getDecorView()).getParent()).getChildAt(1).performClick();
        idleUntil(() -> "accepted".equals(state(inviteId)) && links.getSlaveLink("2002") != null);

        // B starts the PK; it begins on the live screen with the server's push of its info (107)
        String pkId = asB("/linkPk/start", "liveid", "1002", "uids", "2002,3001", "mode", "0").get("pkid").getAsString();
        JsonObject info = asB("/linkPk/getPkInfo", "liveid", hostLive);
        assertEquals(pkId, info.get("pkid").getAsString());
        assertEquals(1, info.get("status").getAsInt());
        pushToHost(107, new LinkPkGetPkInfoBean(), info);
        assertTrue(links.isPking());

        // B's time runs out and it reports so; the server's "PK over" push (108) makes the host report too
        asB("/linkPk/reportEnd", "pkid", pkId, "inviter_uid", "2002");
        JsonObject over = asB("/linkPk/getPkInfo", "liveid", "1002");
        over.addProperty("player", "2002");
        pushToHost(108, new LinkPkGetPkInfoBean(), over);
        idleUntil(() -> server.store().find("linkPks", pkId).get("status").getAsInt() == 4);
        assertTrue(server.store().find("linkPks", pkId).getAsJsonObject("reported").has("3001"));
        assertFalse(links.isPking());
    }

    @Test
    public void anAnchorWhoRefusesInvitationsInSettingsIsNotInvited() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        SettingActivity settings = MeTab.settings();
        idleUntil(() -> server.store().find("linkRefuse", "3001") == null && !settings.findViewById(com.ixvavan.kuaiya.R.id.dy9).isSelected());

        settings.findViewById(com.ixvavan.kuaiya.R.id.dy9).performClick();
        idleUntil(() -> server.store().find("linkRefuse", "3001") != null);
        assertEquals("Y", server.store().find("linkRefuse", "3001").get("reject").getAsString());
        // B's invitation to the host is refused
        JsonObject refused = answerToB(server, "/link/invite", "liveid", "1002", "uid", "3001", "linktype", "friend");
        assertEquals(2205, refused.get("errno").getAsInt());
        assertEquals(0, server.store().table("linkInvites").size());
    }
}
