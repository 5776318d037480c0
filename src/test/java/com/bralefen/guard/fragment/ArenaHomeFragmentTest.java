package com.bralefen.guard.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.guard.MyVirtualPKActivity;
import com.bralefen.guard.view.ArenaAwardView;
import com.bralefen.guard.view.ArenaChallengeView;
import com.bralefen.guard.view.ArenaRecordView;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * The avatar PK arena from the Me tab: a challenge is fought on the server and shows in the user's record;
 * a user who has not fought sees their standing and the ranking, and is ranked after a first fight.
 */
@RunWith(RobolectricTestRunner.class)
public class ArenaHomeFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3006");
        UserUtilsLite.setToken("token-3006");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The row of the list that shows this nickname, as laid out in the screen's window. */
    private static View row(RecyclerView list, String nickname) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.cg2);
            if (name != null && nickname.contentEquals(name.getText()) && name.isShown() && name.getWidth() > 0) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The view, as the user sees it: shown, with a size. */
    private static View seen(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    private static View await(Supplier<View> find) throws InterruptedException {
        View[] found = new View[1];
        idleUntil(() -> (found[0] = find.get()) != null);
        return found[0];
    }

    /** A finger's drag on the window from one height of the view to another (fractions of its height). */
    private static void drag(View window, View view, float from, float to) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = at[1] + view.getHeight() * (from + (to - from) * i / 10f);
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 开始挑战 on the home, Anchor A's challenge in the list of players to challenge (today's free fights shown), then the fight's start. */
    private static void challengeAnchorA(MyVirtualPKActivity activity) throws InterruptedException {
        seen(activity.findViewById(R.id.dlm)).performClick();
        ArenaChallengeView challenge = activity.findViewById(R.id.ww);
        View anchor = await(() -> row(challenge.recyclerView, "Anchor A"));
        assertNotNull(anchor);
        assertEquals("今日剩余免费挑战次数：3次", challenge.freeCountView.getText().toString());
        seen(anchor.findViewById(R.id.wy)).performClick();

        // the fight screen: free, so it starts at a tap
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("arenapk") != null);
        Fragment pk = activity.getSupportFragmentManager().findFragmentByTag("arenapk");
        TextView pay = pk.requireView().findViewById(R.id.h6);
        idleUntil(() -> "开始挑战".contentEquals(pay.getText()));
        assertEquals("开始挑战", pay.getText().toString());
        pk.requireView().findViewById(R.id.h7).performClick();
    }

    @Test
    public void aChallengeIsFoughtOnTheServerAndKeptInTheRecord() throws Exception {
        Intent opened = MeTab.tap(R.id.ce8);
        assertEquals(MyVirtualPKActivity.class.getName(), opened.getComponent().getClassName());
        MyVirtualPKActivity activity = Robolectric.buildActivity(MyVirtualPKActivity.class, opened).setup().get();
        TextView score = activity.findViewById(R.id.db0);
        idleUntil(() -> "60".contentEquals(score.getText()));
        assertEquals("60", score.getText().toString());

        challengeAnchorA(activity);

        // the stronger guard wins: the server moved the scores and kept the fight for both sides
        JsonObject me = server.store().find("arenaPlayers", "3006");
        idleUntil(() -> "70".equals(me.get("score").getAsString()));
        assertEquals("70", me.get("score").getAsString());
        assertEquals("110", server.store().find("arenaPlayers", "2001").get("score").getAsString());
        assertEquals(1, server.store().find("arenaRecords", "2001").getAsJsonArray("list").size());

        // back on the arena's home, the record lists the fight
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        seen(activity.findViewById(R.id.d10)).performClick();
        ArenaRecordView record = activity.findViewById(R.id.d0p);
        View fight = await(() -> row(record.recyclerView, "Anchor A"));
        assertNotNull(fight);
        assertEquals("+10", ((TextView) fight.findViewById(R.id.bdq)).getText().toString());
        assertEquals("今日剩余免费复仇次数：1次", record.freeCountView.getText().toString());

        // the awards of the user's rank (third after the fight)
        seen(activity.findViewById(R.id.d7c)).performClick();
        ArenaAwardView award = activity.findViewById(R.id.de6);
        idleUntil(() -> award.contentLayout.getVisibility() == View.VISIBLE);
        assertEquals("竞技场奖励", award.titleView.getText().toString());
        assertEquals("3", server.store().find("arenaPlayers", "3006").get("rank").getAsString());
    }

    @Test
    public void afterMyPositionAPullToRefreshAndScrollingDownListsEveryRankInTurn() throws Exception {
        // 60 ranked players, the user 41st
        for (int position = 1; position <= 60; position++) {
            String uid = position == 41 ? "3006" : String.valueOf(5000 + position);
            JsonObject entry = JsonParser.parseString("{level: 1, avatar: ''}").getAsJsonObject();
            entry.addProperty("uid", uid);
            entry.addProperty("nickname", "Player " + position);
            entry.addProperty("position", position);
            server.store().put("arenaRank", String.valueOf(position), entry);
            JsonObject player = server.store().find("arenaPlayers", position == 41 ? "3006" : "2001").deepCopy();
            player.addProperty("rank", String.valueOf(position));
            server.store().put("arenaPlayers", uid, player);
        }
        MyVirtualPKActivity activity = Robolectric.buildActivity(MyVirtualPKActivity.class, MeTab.tap(R.id.ce8)).setup().get();
        View window = activity.getWindow().getDecorView();
        RecyclerView ranking = ((RecyclerListViewWrapper) activity.findViewById(R.id.d1h)).getRecyclerView();
        assertNotNull(await(() -> row(ranking, "Player 1")));

        // 我的位置: the page that holds the user's rank (41 to 60); then a pull down refreshes the list
        seen(activity.findViewById(R.id.cds)).performClick();
        assertNotNull(await(() -> row(ranking, "Player 41")));
        drag(window, ranking, 0.1f, 0.9f);
        assertNotNull(await(() -> row(ranking, "Player 21")));

        // scrolled down, the ranks after 40 follow in turn
        View next = null;
        for (int i = 0; i < 40 && (next = row(ranking, "Player 41")) == null; i++) {
            drag(window, ranking, 0.9f, 0.1f);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(next);
    }

    @Test
    public void aUserWhoHasNotFoughtSeesTheirStandingAndTheRanking() throws Exception {
        PreferenceManagerLite.setString("uid", "2002");
        UserUtilsLite.setToken("token-2002");
        MyVirtualPKActivity activity = Robolectric.buildActivity(MyVirtualPKActivity.class, MeTab.tap(R.id.ce8)).setup().get();
        TextView rank = activity.findViewById(R.id.czu);
        idleUntil(() -> rank.isShown());
        assertEquals("-1", ((TextView) seen(rank)).getText().toString());
        assertEquals("0", ((TextView) seen(activity.findViewById(R.id.db0))).getText().toString());
        assertEquals("0", ((TextView) seen(activity.findViewById(R.id.anz))).getText().toString());
        long days = (4102444800L - System.currentTimeMillis() / 1000) / 86400; // the season the seeded players are in
        assertTrue(((TextView) seen(activity.findViewById(R.id.dvw))).getText().toString().startsWith("赛季结束倒计时：" + days + "天"));
        RecyclerView ranking = ((RecyclerListViewWrapper) activity.findViewById(R.id.d1h)).getRecyclerView();
        View first = await(() -> row(ranking, "Anchor A"));
        assertEquals(R.drawable.bsi, shadowOf(first.findViewById(R.id.czu).getBackground()).getCreatedFromResId());
        assertEquals("战斗力：900", ((TextView) first.findViewById(R.id.ao0)).getText().toString());
        assertEquals("120", ((TextView) first.findViewById(R.id.db0)).getText().toString());

        // a first fight puts the user in the ranking: back on the home, the user's rank
        challengeAnchorA(activity);
        idleUntil(() -> !"-1".equals(server.store().find("arenaPlayers", "2002").get("rank").getAsString()));
        activity.onBackPressed();
        idleUntil(() -> "4".contentEquals(rank.getText()));
        assertEquals("4", rank.getText().toString());
    }
}
