package com.bralefen.focuslottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.focuslottery.bean.LotteryResultBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Host 2001's lottery (a Heart gift to join, one winner) as user 3001 (balance 120) sees it. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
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
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sendingTheLotteryGiftMeetsItsConditionOnTheServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AuchorBean host = new AuchorBean();
        host.uid = "2001";
        LotteryDialog dialog = new LotteryDialog(activity);
        // The dialog loads the lottery itself after showing, so its texts are filled in later.
        dialog.showDialog(activity, "1001", host, 300, "");
        Button action = dialog.findViewById(R.id.bkj);
        // Waiting for the price text means the lottery's conditions have arrived.
        idleUntil(() -> action.getText().toString().contains("10 beans"));
        assertEquals("Send the gift Heart", ((TextView) dialog.findViewById(R.id.bku)).getText().toString());
        // The host's name is cut short, with an ellipsis, in this field.
        assertEquals("Top Fa...", ((TextView) dialog.findViewById(R.id.a3p)).getText().toString());

        action.performClick();
        idleUntil(() -> "Waiting for the draw".contentEquals(action.getText()));
        // Once joined, the action button stays disabled until the draw.
        assertFalse(action.isEnabled());
        // The balance drops from 120 to 110, which is the 10-bean price of the Heart gift.
        assertEquals(110, server.store().find("wallets", "3001").get("balance").getAsLong());
        assertTrue(server.store().find("lotteries", "2001").getAsJsonObject("joined")
                .getAsJsonObject("3001").get("gift").getAsBoolean());
    }

    @Test
    public void theDrawRollsThroughTheEntrantsAndTellsALoserSo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LotteryResultDialog dialog = new LotteryResultDialog(activity);
        dialog.show();
        // A one-element array lets the anonymous listener store the result.
        LotteryResultBean[] result = new LotteryResultBean[1];
        LotteryNetManager.getLotteryResult("2001", new ModelRequestListener<LotteryResultBean>() {
            @Override
            public void onAsyncResponse(LotteryResultBean bean) {
            }

            @Override
            public void onResponse(LotteryResultBean bean) {
                result[0] = bean;
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LotteryResultBean bean) {
            }
        });
        idleUntil(() -> result[0] != null);
        dialog.bindResult(result[0]);
        TextView name = dialog.findViewById(R.id.bl9);
        // Advancing the clock by 150 ms shows one entrant's name in the middle of the roll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("Big Spender", name.getText().toString());

        // ten frames of names, then the one winner is shown, then the result
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three more seconds, the roll has stopped on the winner.
        assertEquals("Top Fan", name.getText().toString());
        assertEquals("Not this time", ((TextView) dialog.findViewById(R.id.bld)).getText().toString());
        assertEquals("This lottery has ended", ((TextView) dialog.findViewById(R.id.bla)).getText().toString());
    }

    @Test
    public void pastWinnersListTheHostsEarlierRounds() throws Exception {
        // start runs with the application context. The activity is then built from the intent it
        // started.
        LotteryPastWinnerActivity.start(RuntimeEnvironment.getApplication(), "2001");
        LotteryPastWinnerActivity activity = Robolectric.buildActivity(LotteryPastWinnerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        com.bralefen.main.feed.RecyclerListViewWrapper<?, ?> list = activity.findViewById(R.id.cct);
        // the round's title row and its one winner
        idleUntil(() -> list.getRecyclerView().getAdapter().getItemCount() >= 2);
        // The back control on this page finishes the activity.
        activity.findViewById(R.id.bkm).performClick();
        assertTrue(activity.isFinishing());
    }
}
