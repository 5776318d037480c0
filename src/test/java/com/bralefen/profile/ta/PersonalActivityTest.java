package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.profile.me.PersonalHeaderInfoView;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Another user's profile: name and follow state from the server; the avatar opens the big picture.
 * One's own profile, from the Me tab: its bar's edit icon opens the profile editor.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheUserAndTheAvatarOpensTheBigPicture() throws InterruptedException {
        Intent intent = new Intent().putExtra("userid", "2001").putExtra("from", "fans");
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.dz5);
        long end = System.currentTimeMillis() + 15000;
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Anchor A", name.getText().toString());
        assertEquals("Follow", ((TextView) activity.findViewById(R.id.apm)).getText().toString());

        PersonalHeaderInfoView header = activity.findViewById(R.id.c2f);
        header.getAvatarView().performClick();
        assertEquals(PersonalBigAvatarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownProfileFromTheMeTabEditsTheProfile() throws InterruptedException {
        Intent opened = MeTab.tap(R.id.c8u);
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class, opened).setup().get();
        View edit = activity.findViewById(R.id.e00);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        assertEquals(ModifyUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
