package com.bralefen.main.message.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The message list page: its fragment under the top bar, and the delete-selection mode from the more menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionListActivityTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void moreMenuEntersDeleteModeWhichFollowsTheSelectionAndCancels() {
        ChatSessionListActivity activity = Robolectric.buildActivity(ChatSessionListActivity.class).setup().get();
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
