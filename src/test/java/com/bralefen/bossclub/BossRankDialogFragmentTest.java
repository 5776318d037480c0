/*
 * Shows BossRankDialogFragment for room 7001 over a plain FragmentActivity as user 3002 and checks
 * it against the server's rank. The rank list and the viewer's own row fill in from the server's
 * answer. Clicking a row starts an activity carrying that row's user id, and a tap outside removes
 * the fragment.
 */
package com.bralefen.bossclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bossclub.rank.bossrank.BossRankFragment;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The room's boss rank from the server, the viewer's own row under it; a row opens that user's page. */
@RunWith(RobolectricTestRunner.class)
public class BossRankDialogFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The image loader is set up before any dialog view is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        // Uid 3002 makes the boss_rank_mine row this user's own entry.
        PreferenceManagerLite.setString("uid", "3002");
        UserUtilsLite.setToken("token-3002");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheRankAndMineAndOpensAUser() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BossRankDialogFragment.show(activity.getSupportFragmentManager(), new BossRankFragment.Companion.BossRankArgs("7001"));
        // Idling runs the show transaction so the fragment and its view exist.
        shadowOf(Looper.getMainLooper()).idle();
        BossRankDialogFragment dialog = (BossRankDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("BossRankDialogFragment");
        View root = dialog.requireView();
        RecyclerListViewWrapper<?, ?> wrapper = root.findViewById(com.ixvavan.kuaiya.R.id.d1h);
        RecyclerView list = wrapper.getRecyclerView();
        View mine = root.findViewById(com.bralefen.bossclub.R.id.boss_rank_mine);
        // Polls for up to 15 seconds until the list has at least two items and the own row is
        // visible. Each pass idles the main looper and sleeps 10 ms for network threads; on
        // timeout the asserts below report the failure.
        long end = System.currentTimeMillis() + 15000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() < 2 || mine.getVisibility() != View.VISIBLE)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Measured and laid out by hand, because the list has no child views before that.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        View first = list.getChildAt(0);
        // The top row's name is shortened and ends in "...".
        assertEquals("Big Spen...", ((TextView) first.findViewById(com.bralefen.bossclub.R.id.name_view)).getText().toString());
        assertEquals("Night Ow...", ((TextView) mine.findViewById(com.bralefen.bossclub.R.id.A1)).getText().toString());
        assertEquals("老板积分：800", ((TextView) mine.findViewById(com.bralefen.bossclub.R.id.u1)).getText().toString());

        first.performClick();
        // The top row belongs to user 3001, whose id goes out as the userid extra.
        assertEquals("3001", shadowOf(activity).getNextStartedActivity().getStringExtra("userid"));

        // touch_outside closes the dialog, and idling runs its removal.
        root.findViewById(com.ixvavan.kuaiya.R.id.touch_outside).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BossRankDialogFragment"));
    }
}
