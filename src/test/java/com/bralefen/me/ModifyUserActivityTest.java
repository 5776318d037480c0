package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Edit profile, from the Me tab's avatar: the signed-in user's stored nickname; an unverified user's nickname row opens the nickname editor, also after a signature edit. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // a user whom the server has not verified (3001 is, in its verifiedInfo)
        PreferenceManagerLite.setString("uid", "3006");
        UserUtilsLite.setToken("token-3006");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheNicknameAndItsRowOpensTheEditor() throws InterruptedException {
        PreferenceManagerLite.setString("nickname", "Li Ming");
        // the signed-in user's Me tab, its avatar
        Intent opened = MeTab.tap(R.id.j_);
        assertEquals(ModifyUserActivity.class.getName(), opened.getComponent().getClassName());
        ModifyUserActivity activity = Robolectric.buildActivity(ModifyUserActivity.class, opened).setup().get();
        assertEquals("Li Ming", ((TextView) activity.findViewById(R.id.cg5)).getText().toString());

        activity.findViewById(R.id.agy).performClick();
        assertEquals(ModifyUserNickNameActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aRealNameVerifiedUserStaysVerifiedAfterTheProfileLoads() throws InterruptedException {
        // the server verified the user's real name (the account's iscert), kept here from the sign-in's answer;
        // the account was renamed on another phone since
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3006");
        account.addProperty("nickname", "Ming Li");
        account.addProperty("iscert", true);
        account.addProperty("isadult", true);
        server.store().put("accounts", "+8613800000006", account);
        UserUtils.setRealnameStatus(true);
        PreferenceManagerLite.setString("nickname", "Li Ming");
        ModifyUserActivity activity = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        // the page loads the profile (/login/getMe): the new name comes in, the real-name row still reads verified
        for (long end = System.currentTimeMillis() + 15000; !"Ming Li".equals(UserUtilsLite.getNickname()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Ming Li", UserUtilsLite.getNickname());
        assertEquals(activity.getString(R.string.bcv), ((TextView) activity.findViewById(R.id.agn)).getText().toString());
    }

    @Test
    public void aSignatureEditLeavesTheUserUnverified() throws InterruptedException {
        // the user's account, as signing up stores it
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3006");
        account.addProperty("nickname", "Li Ming");
        server.store().put("accounts", "+8613800000006", account);
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        editor.findViewById(R.id.ags).performClick();
        ModifyUserSignActivity sign = Robolectric.buildActivity(ModifyUserSignActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) sign.findViewById(R.id.modify_text_input_me)).setText("Sings at night");
        sign.findViewById(R.id.modify_text_save_me).performClick();
        for (long end = System.currentTimeMillis() + 15000; !sign.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // the edit screen again, from the Me tab: once its profile load (/login/getMe) is in, the nickname row opens the nickname editor
        ModifyUserActivity again = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        TextView voice = again.findViewById(R.id.ex9);
        for (long end = System.currentTimeMillis() + 15000; !"\u9a6c\u4e0a\u5f55\u5236".contentEquals(voice.getText()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(UserUtilsLite.isVerified());
        again.findViewById(R.id.agy).performClick();
        assertEquals(ModifyUserNickNameActivity.class.getName(),
                shadowOf(again).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
