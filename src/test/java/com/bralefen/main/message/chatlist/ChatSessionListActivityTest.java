package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The message list page, from the Me tab: its fragment under the top bar, and the delete-selection mode from the more menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListActivityTest {

    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void moreMenuEntersDeleteModeWhichFollowsTheSelectionAndCancels() throws InterruptedException {
        // the signed-in user's Me tab, its messages row
        Intent opened = MeTab.tap(R.id.c8v);
        assertEquals(ChatSessionListActivity.class.getName(), opened.getComponent().getClassName());
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TrendMessageFragment.TAG));
        TopBarView topBar = activity.findViewById(R.id.dzy);
        assertEquals(activity.getString(R.string.bey), topBar.titleView.getText().toString());

        topBar.moreView.performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(com.qihoo.qchatkit.R.id.tv_item_2).performClick();
        assertEquals(View.VISIBLE, topBar.rightTextView.getVisibility());
        assertEquals(View.GONE, topBar.moreView.getVisibility());
        assertFalse(topBar.rightTextView.isEnabled());

        EventBusManager.getInstance().getEventBus().post(new HasSelectedMsgChangedBean(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(topBar.rightTextView.isEnabled());

        topBar.backView.performClick();
        assertEquals(View.GONE, topBar.rightTextView.getVisibility());
        assertEquals(View.VISIBLE, topBar.moreView.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
