package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** My fans and my follows, from the counts in the Me tab's header, each loaded from the server; a row opens that user's profile. */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // the signed-in user's account, as signing up stores it
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
    }

    /** The Me tab's header, once the server's user info is in: a tap on its fans or follows count. */
    private static Intent openFromMeTab(int count, Class<?> list) throws InterruptedException {
        Intent started = MeTab.tap(count);
        assertEquals(list.getName(), started.getComponent().getClassName());
        assertEquals("3001", started.getStringExtra("uid"));
        return started;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The row of the list whose name reads name, once the server's page is in. */
    private static View rowNamed(ListView list, String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.eaw);
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void fansRowOpensTheFansProfile() throws InterruptedException {
        FansActivity activity = Robolectric.buildActivity(FansActivity.class, openFromMeTab(R.id.b4p, FansActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.bv0);
        rowNamed(list, "Night Owl");
        rowNamed(list, "Early Bird").findViewById(R.id.bmw).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("4001", started.getStringExtra("userid"));
    }

    @Test
    public void followsRowOpensTheFollowedProfile() throws InterruptedException {
        FocusActivity activity = Robolectric.buildActivity(FocusActivity.class, openFromMeTab(R.id.b4q, FocusActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.be7);
        rowNamed(list, "Night Owl").findViewById(R.id.bmw).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("4002", started.getStringExtra("userid"));
    }
}
