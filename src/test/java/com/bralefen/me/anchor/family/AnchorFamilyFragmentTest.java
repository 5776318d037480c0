/*
 * Tests AnchorFamilyFragment placed in AnchorActivity's container, with its data from
 * StandInServer. The fragment is opened for family id 7001, and the test waits until the family's
 * name and two agents arrive. It then confirms the first agent and checks the membership record
 * the server keeps for 3001. waitFor drives every wait by idling the main looper, and fails the
 * test if its condition never holds.
 */
package com.bralefen.me.anchor.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.anchor.AnchorActivity;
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

/**
 * The family page of the anchor sign-up, hosted in its flow (AnchorActivity) as the missing step
 * would: the family found by its id and its agents from the server; confirming an agent joins the
 * family on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnchorFamilyFragmentTest {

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
    public void confirmsAnAgentOfTheFamily() throws InterruptedException {
        AnchorActivity activity = Robolectric.buildActivity(AnchorActivity.class).setup().get();
        // The family is chosen by id 7001; the page loads that family and its agents from the
        // server.
        AnchorFamilyFragment page = AnchorFamilyFragment.Companion.newInstance(
                new AnchorFamilyFragment.Companion.AnchorFamilyArgs("7001"));
        // commitNow attaches the page at once, so getView below already returns its views.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container_me, page).commitNow();

        TextView familyName = page.getView().findViewById(R.id.anchor_family_info).findViewById(R.id.cem);
        RecyclerListViewWrapper<?, ?> wrapper = page.getView().findViewById(R.id.d1h);
        RecyclerView list = wrapper.getRecyclerView();
        // Waits for the family name and the two agents together, since each comes from its own
        // server result.
        waitFor(() -> "Starlight Family".contentEquals(familyName.getText()) && page.getAdapter().getItems().size() == 2);

        // Creates and binds a view holder by hand for position 0, so the row can be read without
        // the list laying out its children.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(first, 0);
        assertEquals("Agent Wen", ((TextView) first.itemView.findViewById(R.id.cem)).getText().toString());
        // The a85 view on the agent's row sends the confirmation for agent 7101.
        first.itemView.findViewById(R.id.a85).performClick();
        // The server stores the membership under the signed-in uid 3001, and records the chosen
        // agent as agent_uid.
        waitFor(() -> server.store().find("familyMembers", "3001") != null);
        assertEquals("7101", server.store().find("familyMembers", "3001").get("agent_uid").getAsString());
        // The toast comes after the server's reply; this wait ends the test only once that text
        // has been shown.
        waitFor(() -> "确认成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * Condition is polled repeatedly, so holds() must be safe to call many times.
     */
    private interface Condition {
        boolean holds();
    }

    /**
     * Polls for up to 15 seconds, then asserts the condition once more, so a timeout fails the
     * test at this point.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.holds());
    }
}
