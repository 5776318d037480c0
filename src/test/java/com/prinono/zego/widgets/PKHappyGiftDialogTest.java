package com.prinono.zego.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The PK invitation dialog, shown on a room as its missing caller would: a live friend from the
 * server is picked and invited; a search finds a live anchor, and a word that matches none says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PKHappyGiftDialogTest {

    private StandInServer server;
    private final List<Object[]> invites = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        server.store().put("follows", "3001", JsonParser.parseString(
                "{\"users\":[{\"uid\":\"2001\",\"nickname\":\"Anchor A\"},{\"uid\":\"4002\",\"nickname\":\"Night Owl\"}]}").getAsJsonObject());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static View firstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    private PKHappyGiftDialog open() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        PKHappyGiftDialog dialog = new PKHappyGiftDialog(room, 1);
        dialog.setInviteListener((info, link, index) -> invites.add(new Object[]{link, index}));
        dialog.showForLink("link-1");
        return dialog;
    }

    @Test
    public void aLiveFriendIsPickedAndInvited() throws Exception {
        PKHappyGiftDialog dialog = open();
        RecyclerView friends = dialog.findViewById(R.id.cqz);
        waitFor(() -> friends.getAdapter().getItemCount() > 0);
        assertEquals(1, friends.getAdapter().getItemCount());
        View invite = dialog.findViewById(R.id.u6);
        assertFalse(invite.isEnabled());

        firstRow(friends).performClick();
        assertTrue(invite.isEnabled());
        invite.performClick();

        assertFalse(dialog.isShowing());
        SlaveLink link = (SlaveLink) invites.get(0)[0];
        assertEquals("2001", link.author.getUid());
        assertEquals("1001", link.liveid);
        assertEquals(1, link.pk_method);
        assertEquals(1, invites.get(0)[1]);
    }

    @Test
    public void aSearchFindsALiveAnchorAndAWordThatMatchesNoneSaysSo() throws Exception {
        PKHappyGiftDialog dialog = open();
        dialog.findViewById(R.id.sy).performClick();
        EditText search = dialog.findViewById(R.id.aff);
        RecyclerView results = dialog.findViewById(R.id.cqv);

        search.setText("nobody");
        dialog.findViewById(R.id.t9).performClick();
        waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals("No anchor found", ((TextView) firstRow(results)).getText().toString());

        search.setText("anchor b");
        dialog.findViewById(R.id.t9).performClick();
        waitFor(() -> "Anchor B".equals(((TextView) firstRow(results)).getText().toString()));
        firstRow(results).performClick();

        SlaveLink link = (SlaveLink) invites.get(0)[0];
        assertEquals("2002", link.author.getUid());
        assertEquals("1002", link.liveid);
        assertEquals(2, invites.get(0)[1]);
    }
}
