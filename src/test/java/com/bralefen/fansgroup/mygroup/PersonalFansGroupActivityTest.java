package com.bralefen.fansgroup.mygroup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.fansgroup.ModifyClubNameActivity;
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

/** An anchor's fans group page from the server's club card; the anchor taps the name to rename the club. */
@RunWith(RobolectricTestRunner.class)
public class PersonalFansGroupActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheClubCardAndTheNameOpensRenaming() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalFansGroupActivity.class)
                .putExtra(PersonalFansGroupActivity.EXTRA_ANCHOR_ID, "2001");
        PersonalFansGroupActivity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, intent).setup().get();
        TextView name = null;
        long end = System.currentTimeMillis() + 15000;
        while ((name == null || !"Song Lovers".contentEquals(name.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            name = activity.findViewById(com.bralefen.fansgroup.R.id.k1);
            Thread.sleep(10);
        }
        assertEquals("Song Lovers", name.getText().toString());

        name.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyClubNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Song Lovers", next.getStringExtra("club_name"));
    }
}
