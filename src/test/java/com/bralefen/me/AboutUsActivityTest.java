/*
 * Checks the About screen as the settings screen opens it. Setup starts a local server and signs
 * in user 3001, so the screens' requests have an account to use. The test opens About from the
 * intent the settings row starts and checks the version label. Five taps on that label then show
 * the hidden library entry and disable the label. A tap on the entry starts ActivityLibrary.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** About us: the version label, whose five quick taps open log mode and the library entry. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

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
    public void fiveQuickTapsOnTheVersionOpenLogModeAndTheLibrary() throws InterruptedException {
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.at).performClick();
        // About is built from the intent the settings screen actually started, so it gets the same
        // extras a real launch would.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView version = activity.findViewById(R.id.ehx);
        assertEquals("v8.1.9.1029", version.getText().toString());
        View library = activity.findViewById(R.id.bo8);
        // The library entry starts hidden and only the quick taps reveal it.
        assertEquals(View.GONE, library.getVisibility());

        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        assertEquals(View.VISIBLE, library.getVisibility());
        // Once log mode is open, the version label is disabled.
        assertEquals(false, version.isEnabled());

        library.performClick();
        assertEquals(ActivityLibrary.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
