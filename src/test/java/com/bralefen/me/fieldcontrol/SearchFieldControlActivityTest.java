package com.bralefen.me.fieldcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.SettingActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Adding a room manager, from the managers screen's add button: a blank keyword is not searched; with nothing typed the button leaves. */
@RunWith(RobolectricTestRunner.class)
public class SearchFieldControlActivityTest {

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
    public void blankKeywordIsRefusedAndEmptyInputLeaves() throws InterruptedException {
        // the settings' room managers row, then the managers screen's add button
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.anm).performClick();
        FieldControlActivity managers = Robolectric.buildActivity(FieldControlActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        managers.findViewById(R.id.ann).performClick();
        Intent started = shadowOf(managers).getNextStartedActivity();
        assertEquals(SearchFieldControlActivity.class.getName(), started.getComponent().getClassName());
        SearchFieldControlActivity activity = Robolectric.buildActivity(SearchFieldControlActivity.class, started).setup().get();
        EditText input = activity.findViewById(R.id.aff);
        TextView button = activity.findViewById(R.id.t9);

        input.setText("   ");
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.search), button.getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.c7w), ShadowToast.getTextOfLatestToast());

        input.setText("");
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.cancel), button.getText().toString());
        button.performClick();
        assertTrue(activity.isFinishing());
    }
}
