/*
 * Hosts each knight group page fragment in a bare FragmentActivity and waits for its list to fill
 * from a StandInServer. It then acts on a row and checks the result either in the server's store
 * or in the texts shown. Setup signs in as 3001, and one test signs in as 3006 before hosting its
 * page. host, until, laidOut and rows are the shared steps. findText walks the view tree for a
 * label when the wanted row has no id to reach it by.
 */
package com.bralefen.knightgroup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.activities.KnightAnchorActivity;
import com.bralefen.knightgroup.fragment.anchor.KnightAnchorFragment;
import com.bralefen.knightgroup.fragment.arrive.GroupArriveRecordFragment;
import com.bralefen.knightgroup.fragment.record.card.GroupCardRecordFragment;
import com.bralefen.knightgroup.fragment.recruit.GroupRecruitFragment;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The knight group's pages, each hosted as its group screen would host it, with their lists from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupPagesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        // signIn writes both uid and token, so a test needing another user calls it again before
        // building its page.
        signIn("3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void signIn(String uid) {
        PreferenceManagerLite.setString("uid", uid);
        UserUtilsLite.setToken("token-" + uid);
    }

    private static View host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so requireView finds its view already
        // created instead of throwing.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    /**
     * Polls every 10 ms with the main looper idled, for up to 15 seconds, then asserts the
     * condition.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the same list so calls can chain into getChildAt. The exact 1080 by 1800 specs let
     * bound rows become children.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        return list;
    }

    private static int rows(RecyclerView list) {
        // A list with no adapter yet counts as zero rows instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void theGroupsFavouriteAnchorIsRemoved() throws InterruptedException {
        View root = host(KnightAnchorFragment.Companion.newInstance());
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // Once three rows are in, the first row's action button is clicked and confirmed. Club
        // 501's lovedAuthors array must then be empty.
        until(() -> rows(list) == 3);
        laidOut(list).getChildAt(0).findViewById(R.id.action_button).performClick();
        // The confirm button's id comes from the app's R class, not the knightgroup R imported
        // here.
        ShadowDialog.getLatestDialog().findViewById(com.ixvavan.kuaiya.R.id.H1).performClick();
        until(() -> server.store().find("knightClubs", "501").getAsJsonArray("lovedAuthors").size() == 0);
    }

    @Test
    public void anAnchorFoundBySearchBecomesAFavourite() throws InterruptedException {
        KnightAnchorActivity screen = Robolectric.buildActivity(KnightAnchorActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.search_input);
        input.setText("anchor b");
        // The search runs through the editor action, as the keyboard's search key would trigger
        // it. The wait ends once a view reading "Anchor B" is visible.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> {
            View name = findText(screen.getWindow().getDecorView(), "Anchor B");
            return name != null && name.isShown();
        });
        View row = findText(screen.getWindow().getDecorView(), "Anchor B");
        // Climbs from the name's TextView to the first ancestor that contains an add_button, which
        // is taken as that anchor's row.
        while (row.findViewById(R.id.add_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.add_button).performClick();
        // Matches the quoted id 2002 in the array's JSON text, whatever shape its entries have.
        until(() -> server.store().find("knightClubs", "501").getAsJsonArray("lovedAuthors").toString().contains("\"2002\""));
    }

    private static View findText(View view, String text) {
        // Only the root, whose parent is not a View, is measured and laid out at 1080 by 1920. Its
        // whole tree then has positions, and children are searched without another layout.
        if (view.getParent() == null || !(view.getParent() instanceof View)) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        // Depth first, returning the first match in child order. contentEquals compares against
        // the CharSequence without building a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theGroupsArrivalsAndCardRecordAreListed() throws InterruptedException {
        // Both pages use the app's d1 list id. Once a row has laid out its room_type_text, the
        // arrivals row must read "主播".
        RecyclerView arrivals = host(GroupArriveRecordFragment.Companion.newInstance()).findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> rows(arrivals) >= 1 && laidOut(arrivals).findViewById(R.id.room_type_text) != null);
        assertEquals("主播", ((TextView) arrivals.findViewById(R.id.room_type_text)).getText().toString());

        RecyclerView cards = host(GroupCardRecordFragment.newInstance()).findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> rows(cards) >= 2);
        // The first card row is itself the TextView, with item, count and date in one string.
        assertEquals("Entrance effect ×1 2026-12-02", ((TextView) laidOut(cards).getChildAt(0)).getText().toString());
    }

    @Test
    public void aUserWithoutAGroupJoinsOneThatTakesAnyone() throws InterruptedException {
        // Signed in as 3006. Clicking B2 on the second row must add 3006 to club 502's members
        // before the join toast appears.
        signIn("3006");
        RecyclerView list = host(GroupRecruitFragment.Companion.newInstance()).findViewById(com.ixvavan.kuaiya.R.id.d1);
        // Needs two laid-out children as well as two items, because getChildAt(1) reads a child
        // view, not an adapter position.
        until(() -> rows(list) >= 2 && laidOut(list).getChildCount() >= 2);
        laidOut(list).getChildAt(1).findViewById(R.id.B2).performClick();
        until(() -> server.store().find("knightClubs", "502").getAsJsonObject("members").has("3006"));
        until(() -> "Joined the group".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theContributionRankListsTheWeeksGivers() throws InterruptedException {
        // Club 501's page; its first row joins rank, name, level and contribution into one
        // TextView.
        RecyclerView list = host(GroupContributionFragment.newInstance(3, 501)).findViewById(com.ixvavan.kuaiya.R.id.d1);
        until(() -> rows(list) >= 3);
        assertEquals("1. Late Rider Lv.2 贡献 200", ((TextView) laidOut(list).getChildAt(0)).getText().toString());
    }
}
