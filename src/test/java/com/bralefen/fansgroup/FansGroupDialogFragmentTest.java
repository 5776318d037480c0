package com.bralefen.fansgroup;

import static com.bralefen.live.PrepareLiveActivityTest.shown;
import static com.bralefen.live.PrepareLiveActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** The fans group sheet of a live room's host, opened from the host bar's fans group icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FansGroupDialogFragmentTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The sheet's root, opened by a tap on the host bar's fans group icon of live 1001 (anchor 2001), as viewer uid. */
    private View openFansGroup(String uid) throws Exception {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
        server.store().put("follows", uid, JsonParser.parseString("{\"users\":[{\"uid\":\"2001\"}]}").getAsJsonObject());
        WatchesListActivity activity = LiveRoom.open(LiveRoom.feed("1001", "2001", null)).get();
        tap(LiveRoom.playView(activity).hostFocusView.findViewById(R.id.dsa));
        DialogFragment[] sheet = new DialogFragment[1];
        LiveRoom.until(() -> (sheet[0] = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FansGroupDialogFragment.TAG)) != null && sheet[0].getDialog() != null);
        return sheet[0].getDialog().getWindow().getDecorView();
    }

    /** The shown task row whose description is desc. */
    private static View taskRow(View v, String desc) {
        if (v.getId() == com.bralefen.fansgroup.R.id.task_desc && v.isShown() && desc.contentEquals(((TextView) v).getText())) {
            return (View) v.getParent();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View row = taskRow(((ViewGroup) v).getChildAt(i), desc);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theTargetTabListsItsTasks() throws Exception {
        server.store().put("receivedGifts", "1001", JsonParser.parseString(
                "{\"gifts\":[{\"sender\":\"2002\",\"receiver\":\"2001\",\"giftid\":\"101\"}]}").getAsJsonObject());
        View root = openFansGroup("3006");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) root.findViewById(com.bralefen.fansgroup.R.id.Z1)).getChildAt(0);
        LiveRoom.until(() -> tabs.getChildCount() == 3 && LiveRoom.hasText(tabs.getChildAt(0), "\u56e2\u76ee\u6807"));
        tap(tabs.getChildAt(0));
        LiveRoom.until(() -> taskRow(root, "Join the fans group") != null);
        assertEquals(0, ((ViewPager) root.findViewById(com.bralefen.fansgroup.R.id.E2)).getCurrentItem());

        // Anchor B gave the host a gift; the viewer may join
        assertEquals("Today's target: 0/3 done", shown((TextView) root.findViewById(com.bralefen.fansgroup.R.id.title_desc)).getText().toString());
        assertEquals("Anchor B", ((TextView) root.findViewById(com.bralefen.fansgroup.R.id.title_names)).getText().toString());
        TextView join = shown(taskRow(root, "Join the fans group").findViewById(com.bralefen.fansgroup.R.id.task_btn));
        assertEquals("Join", join.getText().toString());
        assertTrue(join.isEnabled());
    }
}
