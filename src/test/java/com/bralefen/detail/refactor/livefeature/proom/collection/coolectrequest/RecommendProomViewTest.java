/*
 * Hosts a RecommendProomView in a plain Activity, binds a feed with one recommended room 7001,
 * and, signed in as 3001, clicks the first row's collect button; it checks that the label changes,
 * the button turns disabled and the server's proomCollections entry for 3001 lists 7001. The
 * server starts inside the test and stops in finally, so a failed assertion still shuts it down.
 */
package com.bralefen.detail.refactor.livefeature.proom.collection.coolectrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.bean.RecommendUser;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import standin.server.StandInServer;

/** The recommended party rooms of the collections list, hosted as its list shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RecommendProomViewTest {

    @Test
    public void collectingARecommendedRoomPutsItIntoTheUsersCollection() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecommendProomView view = new RecommendProomView(activity);
            activity.setContentView(view);
            // parseUser reads the room from JSON holding only prid and prname.
            RecommendUser room = RecommendUser.Companion.parseUser(new JSONObject("{\"prid\": \"7001\", \"prname\": \"Night talk\"}"));
            RecommendFollowFeed feed = new RecommendFollowFeed();
            feed.setName("Rooms you may like");
            ArrayList<RecommendUser> rooms = new ArrayList<>();
            rooms.add(room);
            feed.setRecommends(rooms);
            view.bind(feed, 0);
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = view.findViewById(com.qihoo.qchatkit.R.id.rv);
            // A RecyclerView adds its row views only during layout, so it is measured and laid out
            // by hand; without this getChildAt(0) would be null.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 600);
            TextView collect = list.getChildAt(0).findViewById(R.id.b4l);
            assertEquals("收藏", collect.getText().toString());
            collect.performClick();
            long end = System.currentTimeMillis() + 10000;
            // The button turning disabled is taken as the sign that the collect request has
            // finished; the loop also stops after 10 s, and the assertions below then decide.
            while (collect.isEnabled() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals("已收藏", collect.getText().toString());
            assertFalse(collect.isEnabled());
            // Index 0 of prids is read because this test collects exactly one room.
            assertEquals("7001", server.store().find("proomCollections", "3001").getAsJsonArray("prids").get(0).getAsString());
        } finally {
            server.stop();
        }
    }
}
