package com.bralefen.me.nobilitysetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonElement;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Hide from gift rankings: the rankings the user is on, from the server; a row's switch takes the user off that one. */
@RunWith(RobolectricTestRunner.class)
public class NobilityGiftRankHiddenListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int hiddenOnServer(String anchor) {
        for (JsonElement row : server.store().find("giftRanks", "3001").getAsJsonArray("rank")) {
            if (anchor.equals(row.getAsJsonObject().get("uid").getAsString())) {
                return row.getAsJsonObject().get("is_hide").getAsInt();
            }
        }
        return -1;
    }

    @Test
    public void switchTakesTheUserOffTheRanking() throws InterruptedException {
        NobilityGiftRankHiddenListActivity activity = Robolectric.buildActivity(NobilityGiftRankHiddenListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.rank_list_view);
        View[] row = new View[1];
        await(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.user_name);
                if (name != null && "Anchor A".equals(name.getText().toString())) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        View toggle = row[0].findViewById(R.id.hide_toggle);
        RankInfoBean ranked = (RankInfoBean) toggle.getTag();
        assertEquals(0, ranked.is_hide);

        toggle.performClick();
        await(() -> ranked.is_hide == 1);
        assertEquals(1, ranked.is_hide);
        assertEquals(1, hiddenOnServer("2001"));
    }
}
