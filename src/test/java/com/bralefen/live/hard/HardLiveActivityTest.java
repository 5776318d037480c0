package com.bralefen.live.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.link.LinkAndPkTest;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.core.PushInitManager;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.qihoo.qchatkit.agent.PrivateChatServerTest;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HardLiveActivityTest {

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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    @Test
    public void theHostGoesLiveOnTheScheduledSessionAndClosingTheLiveStopsIt() throws Exception {
        // a host who turned sharing off names the live on the go-live screen and taps its start
        // button: the live cloud schedules a push session, and the live screen starts with its sn
        HardLiveActivity activity = goLiveFromHome();
        String liveId = activity.getIntent().getStringExtra("SN").substring("stream_".length());
        JsonObject live = server.store().find("lives", liveId);
        assertNotNull(live);
        assertEquals("Evening songs", live.get("title").getAsString());

        // closing the live and confirming in its quit sheet ends it on the server and leaves the screen
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.ixvavan.kuaiya.R.id.sv).performClick();
        idleUntil(() -> server.store().find("lives", liveId) == null && activity.isFinishing());
        assertNull(server.store().find("lives", liveId));
        assertTrue(activity.isFinishing());
    }

    /** A host who turned sharing off names the live "Evening songs" on the go-live screen and starts it. */
    public static HardLiveActivity goLiveFromHome() throws Exception {
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity prepare = PrepareLiveActivityTest.openFromHome();
        PrepareLiveActivityTest.shown((EditText) prepare.findViewById(com.ixvavan.kuaiya.R.id.ag8)).setText("Evening songs");
        PrepareLiveActivityTest.tap(prepare.findViewById(com.ixvavan.kuaiya.R.id.pk));
        Intent[] started = new Intent[1];
        // the screens that the home screen started before are not this one; a system screen among them (the
        // nearby page's location permission request) has no component
        idleUntil(() -> (started[0] = shadowOf(prepare).getNextStartedActivity()) != null && started[0].getComponent() != null
                && HardLiveActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals(HardLiveActivity.class.getName(), started[0].getComponent().getClassName());
        HardLiveActivity activity = Robolectric.buildActivity(HardLiveActivity.class, started[0]).setup().get();
        idleUntil(() -> activity.isFinishing() || liveFragment(activity).isLiving());
        assertFalse(activity.isFinishing());
        // the live's own screen covers the host's window
        View screen = PrepareLiveActivityTest.shown(liveFragment(activity).requireView());
        assertEquals(activity.getWindow().getDecorView().getWidth(), screen.getWidth());
        assertEquals(activity.getWindow().getDecorView().getHeight(), screen.getHeight());
        return activity;
    }

    private static LiveFragment liveFragment(HardLiveActivity activity) {
        return (LiveFragment) activity.getSupportFragmentManager().findFragmentById(com.qihoo.qchatkit.R.id.rl_main);
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHostsRunningLotteryRefusesAPkAndAPkInvite() throws Exception {
        // the app's lottery switch, as the start's cloud controls set it; the gifts a lottery may ask for
        PreferenceManagerLite.setInt("live_choujiang", 1);
        server.store().put("giftList", "24", server.store().find("giftList", "1").deepCopy());
        PreferenceManagerLite.setString("uid", "3001");
        HardLiveActivity activity = goLiveFromHome();
        String liveId = activity.getIntent().getStringExtra("SN").substring("stream_".length());

        // the host sets a lottery of 100 beans for one winner who sends a gift, and launches it
        withText(liveFragment(activity).getView(), "Lottery").performClick();
        Dialog setting = ShadowDialog.getLatestDialog();
        View launch = setting.findViewById(com.ixvavan.kuaiya.R.id.c5h);
        EditText amount = setting.findViewById(com.ixvavan.kuaiya.R.id.c58);
        // the form opens once the server allows a lottery, with the host's balance as its fund
        TextView fund = setting.findViewById(com.ixvavan.kuaiya.R.id.c4j);
        idleUntil(() -> "Lottery fund: 120 beans".contentEquals(fund.getText()));
        assertEquals("Lottery fund: 120 beans", fund.getText().toString());
        amount.setText("100");
        setting.findViewById(com.ixvavan.kuaiya.R.id.c5c).performClick();
        GridView gifts = ShadowDialog.getLatestDialog().findViewById(com.ixvavan.kuaiya.R.id.lottery_gift_grid);
        idleUntil(() -> gifts.getAdapter().getCount() > 0);
        gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, 0);
        // the setting comes back once the gift picker closes
        idleUntil(setting::isShowing);
        launch.performClick();
        idleUntil(() -> !setting.isShowing());
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), server.store().find("lotteries", "3001"));
        JsonObject lottery = server.store().find("lotteries", "3001").getAsJsonObject("info");
        assertEquals(liveId, lottery.get("liveid").getAsString());
        assertEquals(100, lottery.get("total_beans").getAsLong());
        assertEquals(20, server.store().find("wallets", "3001").get("balance").getAsLong());

        // the host's PK start (as the PK bar asks its host) is refused while the lottery runs
        activity.startPk();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LotterySettingManager.title, ShadowToast.getTextOfLatestToast());

        // anchor B (2002, live 1002) invites the host to a link PK: the invite comes through the host's push
        // connection (started at sign-in), and the host's yes in the PK invite dialog becomes a refusal
        PushInitManager.getInstance().initPush();
        String inviteId = LinkAndPkTest.answerToB(server, "/link/invite", "liveid", "1002", "uid", "3001",
                "guest_liveid", liveId, "linktype", "pk").getAsJsonObject("data").get("inviteid").getAsString();
        PrivateChatServerTest.runStartedReceiver();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PKInviteDialog);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) buttons.getChildAt(2)).getChildAt(1).performClick();
        assertEquals(LotterySettingManager.lotteryRunningTip, ShadowToast.getTextOfLatestToast());
        idleUntil(() -> "rejected".equals(server.store().find("linkInvites", inviteId).get("state").getAsString()));
        assertEquals("rejected", server.store().find("linkInvites", inviteId).get("state").getAsString());
    }

    private HardLiveActivity goLive(Class<? extends HardLiveActivity> screen) throws Exception {
        // an sn the live cloud did not schedule: the publisher cannot connect
        Intent intent = new Intent().putExtra("SN", "sn-1").putExtra("CONTENTS", "Evening songs")
                .putExtra("IS_CAN_RECORD", true).putExtra("is_outside", false);
        HardLiveActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idleUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void aLiveThatCannotReachTheLiveCloudEndsOnTheFinishScreen() throws Exception {
        HardLiveActivity portrait = goLive(HardLiveActivity.class);
        assertTrue(portrait.isFinishing());
        assertEquals(portrait.getString(com.ixvavan.kuaiya.R.string.b01), ShadowToast.getTextOfLatestToast());
        Intent finish = shadowOf(portrait).getNextStartedActivity();
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(finish.hasExtra("info"));

        HardLiveActivity land = goLive(HardLiveLandActivity.class);
        assertEquals(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, land.layoutManager.getLayoutType());
        assertTrue(land.isFinishing());
        HardLiveActivity reverse = goLive(HardLiveReverseLandActivity.class);
        assertEquals(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, reverse.layoutManager.getLayoutType());
        assertTrue(reverse.isFinishing());
    }
}
