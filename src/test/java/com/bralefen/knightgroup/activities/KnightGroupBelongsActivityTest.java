package com.bralefen.knightgroup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** My knight group: a member sees the club; a user in none is sent on to the hall. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupBelongsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TextView firstRow(KnightGroupBelongsActivity activity) throws InterruptedException {
        KnightGroupBaseRecyclerViewWrapper<?, ?> wrapper = activity.findViewById(R.id.S0);
        RecyclerView list = wrapper.getRecyclerView();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof TextView) {
                    return (TextView) list.getChildAt(i);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void memberSeesTheClubAndOthersAreSentToTheHall() throws InterruptedException {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        KnightGroupBelongsActivity member = Robolectric.buildActivity(KnightGroupBelongsActivity.class).setup().get();
        assertEquals("Night Riders Lv.3 12 members", firstRow(member).getText().toString());

        PreferenceManagerLite.setString("uid", "3009");
        UserUtilsLite.setToken("token-3009");
        KnightGroupBelongsActivity none = Robolectric.buildActivity(KnightGroupBelongsActivity.class).setup().get();
        TextView row = firstRow(none);
        assertEquals("Join a knight group", row.getText().toString());
        row.performClick();
        assertEquals(KnightGroupListActivity.class.getName(),
                shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());
    }
}
