package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandInServer;

/** Recording a voice signature, from the profile editor's voice row: the line to read out is the server's guide. */
@RunWith(RobolectricTestRunner.class)
public class UserRecordVoiceSignActivityTest {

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
    public void showsTheServersGuide() throws InterruptedException {
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        editor.findViewById(R.id.ah1).performClick();
        Intent recorder = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(editor).getNextStartedActivityForResult()) != null) {
            if (UserRecordVoiceSignActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                recorder = started.intent;
            }
        }
        UserRecordVoiceSignActivity activity = Robolectric.buildActivity(UserRecordVoiceSignActivity.class, recorder).setup().get();
        TextView title = null;
        long end = System.currentTimeMillis() + 15000;
        while ((title == null || !"Tell us about yourself".contentEquals(title.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            title = activity.findViewById(R.id.edq);
            Thread.sleep(10);
        }
        assertEquals("Tell us about yourself", title.getText().toString());
    }
}
