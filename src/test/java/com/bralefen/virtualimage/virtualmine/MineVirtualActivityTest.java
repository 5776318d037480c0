package com.bralefen.virtualimage.virtualmine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

@RunWith(RobolectricTestRunner.class)
public class MineVirtualActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "10001");
        PreferenceManagerLite.setString("token", "t-10001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one owned item as the server stores it; unit is made from the id, so "g1" gives
     * "unit_g1".
     */
    private static JsonObject goods(String id, String name, int isShow, int willExpire, long expireTime) {
        JsonObject g = new JsonObject();
        g.addProperty("goodsId", id);
        g.addProperty("goodsName", name);
        g.addProperty("unit", "unit_" + id);
        g.addProperty("isShow", isShow);
        g.addProperty("willExpire", willExpire);
        g.addProperty("expireTime", expireTime);
        return g;
    }

    /**
     * Pumps the main looper until done holds or 15 seconds pass, then returns either way, so a
     * timeout only shows up in the assertions that follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void theScreenListsTheShownGoodsTheUserOwns() throws Exception {
        JsonArray list = new JsonArray();
        list.add(goods("g1", "Red scarf", 1, 0, 0));
        // isShow 0: owned but not to be listed, so two stored items must give one row.
        list.add(goods("g2", "Hidden hat", 0, 0, 0));
        JsonObject mine = new JsonObject();
        mine.add("goods", list);
        server.store().put("virtualMineGoods", "10001", mine);

        MineVirtualActivity activity = Robolectric.buildActivity(MineVirtualActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.mine_virtual_list);
        // The list fills only after the server answers; wait for a first row before counting.
        await(() -> listView.getAdapter().getCount() > 0);

        assertEquals(1, listView.getAdapter().getCount());
        String row = (String) listView.getAdapter().getItem(0);
        // willExpire 0 with expireTime 0 gives the row ending asserted here; the name comes first.
        assertTrue(row, row.startsWith("Red scarf") && row.endsWith("永久"));
        TextView empty = activity.findViewById(R.id.mine_virtual_empty);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
