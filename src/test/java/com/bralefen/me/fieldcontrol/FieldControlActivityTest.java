/*
 * Tests FieldControlActivity, which shows the room managers of signed-in host 3001 as
 * StandInServer returns them. The screen is reached the way a user reaches it: the settings
 * screen's row starts it, and that started intent is used to build the activity. The test waits
 * until the list adapter has items and makes the ListView create its rows. It then checks the one
 * manager's name and the profile intent that the row's button starts.
 */
package com.bralefen.me.fieldcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.me.SettingActivity;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Room managers: the anchor's managers from the server; a row opens the manager's profile. */
@RunWith(RobolectricTestRunner.class)
public class FieldControlActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Sets up the image loader before the activities are built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheManagersAndARowOpensTheProfile() throws InterruptedException {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = MeTab.settings();
        // Clicking the anm row records the intent that the settings screen starts; that intent is
        // then used to build the managers screen with the same extras.
        settings.findViewById(R.id.anm).performClick();
        FieldControlActivity activity = Robolectric.buildActivity(FieldControlActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.anq);
        long end = System.currentTimeMillis() + 15000;
        // The adapter stays empty until the server's reply has been posted and run, so the loop
        // idles the looper until a count appears or 15 seconds pass.
        while (list.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The ListView does not create its child views without a layout pass; populateItems
        // creates them, so getChildAt(0) returns a row.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Quiet Keeper", ((TextView) list.getChildAt(0).findViewById(R.id.eaw)).getText().toString());

        list.getChildAt(0).findViewById(R.id.bmw).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started profile intent carries the manager's uid, 88, in the userid extra.
        assertEquals("88", started.getStringExtra("userid"));
    }
}
