package com.bralefen.fansgroup.mygroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.fansgroup.ModifyClubNameActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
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

/**
 * An anchor's fans group page from the server's club card; the anchor taps the name to rename the club. A user
 * without a fans group of their own opens theirs from the Me tab and sees an empty one.
 */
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
        TextView name = waitFor(activity, com.bralefen.fansgroup.R.id.k1, "Song Lovers");
        assertEquals("Song Lovers", name.getText().toString());

        name.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModifyClubNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Song Lovers", next.getStringExtra("club_name"));
    }

    @Test
    public void theMeTabsFansGroupsOfAUserWithoutOneShowsAnEmptyGroupNotAFailure() throws InterruptedException {
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        Intent opened = MeTab.tap(R.id.f1o);
        PersonalFansGroupActivity activity = Robolectric.buildActivity(PersonalFansGroupActivity.class, opened).setup().get();
        String empty = "Notice:The anchor has not written a notice yet";
        assertEquals(empty, waitFor(activity, com.bralefen.fansgroup.R.id.s1, empty).getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(com.bralefen.fansgroup.R.id.d1)).getText().toString());
        assertFalse(activity.findViewById(com.bralefen.fansgroup.R.id.K).isShown());
    }

    /** The page's text view with this id, once it reads the text (or after 15 s). */
    private static TextView waitFor(PersonalFansGroupActivity activity, int id, String text) throws InterruptedException {
        TextView view = null;
        long end = System.currentTimeMillis() + 15000;
        while ((view == null || !text.contentEquals(view.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            view = activity.findViewById(id);
            Thread.sleep(10);
        }
        return view;
    }
}
