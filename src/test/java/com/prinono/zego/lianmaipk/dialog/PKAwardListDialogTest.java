/*
 * Opens PKAwardListDialog on a fresh FragmentActivity and finds its PKAwardRecyclerViewWrapper in
 * the latest dialog. It polls until the award rows or the error state arrive from a StandInServer.
 * A signed-in user sees three rows, and an unknown token turns the wrapper to its error state.
 * setUp starts the server for the app, and tearDown stops it and clears the stored token.
 */
package com.prinono.zego.lianmaipk.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.view.PKAwardRecyclerViewWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The PK award list, opened on a room screen as its caller would: the anchor's awards from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PKAwardListDialogTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the token keeps this test's signed-in state from reaching later tests.
        PreferenceManagerLite.setString("token", "");
    }

    /**
     * Idles the main looper and then sleeps 10 ms, round after round, for up to 15 seconds. It
     * returns quietly on timeout, so the following assertion reports the failure.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Each call builds a new activity, so the second dialog in the test is separate from the
     * first.
     */
    private static PKAwardRecyclerViewWrapper open(int type) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PKAwardListDialog.open(activity, type);
        return ShadowDialog.getLatestDialog().findViewById(R.id.award_recycler_wrapper);
    }

    @Test
    public void theAnchorsAwardsAreListedAndAnUnknownUserSeesTheErrorView() throws Exception {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        PKAwardRecyclerViewWrapper awards = open(1);
        RecyclerView list = awards.getRecyclerView();
        until(() -> list.getAdapter().getItemCount() == 3);
        // Measuring and laying out the list creates its row views. Without this, getChildAt would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Bea", ((TextView) list.getChildAt(0).findViewById(R.id.award_nickname)).getText().toString());
        assertEquals("+120", ((TextView) list.getChildAt(0).findViewById(R.id.award_diff)).getText().toString());
        // The signs come from the rows' values: the first row shows +120 and the second shows -40.
        assertEquals("-40", ((TextView) list.getChildAt(1).findViewById(R.id.award_diff)).getText().toString());

        // The new token has no account behind it, so the next request is refused.
        UserUtilsLite.setToken("token-signed-out");
        PKAwardRecyclerViewWrapper refused = open(1);
        until(() -> refused.isErrorState());
        // In the error state, the adapter holds exactly one item and no award rows.
        assertEquals(0, refused.getRecyclerView().getAdapter().getItemCount() - 1);
    }
}
