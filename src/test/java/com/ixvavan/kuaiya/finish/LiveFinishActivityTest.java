/*
 * Drives the host's live-finish page through the same ActivityJumpUtils call the app uses, then
 * builds the started intent into a LiveFinishActivity with Robolectric and checks what it shows
 * and what it starts. One test covers a live ended with a warning: the page forwards the message
 * to WraningActivity and closes into the verify notice. Three tests share openHostsFinishPage,
 * which signs host 3001 in first. Two of those start a StandInServer and poll the main looper
 * until the page has acted on the replies, since the replies are handled only when that looper is
 * idled.
 */
package com.ixvavan.kuaiya.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.me.WraningActivity;
import com.bralefen.profile.me.MeDynamicActivity;
import com.bralefen.profile.me.MeDynamicFragment;
import com.bralefen.share.ShareToHJActivity;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.BrowserViewsPager;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.dialog.VerifyChannelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** The host's finish page as ActivityJumpUtils opens it after a live that ended with a warning. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LiveFinishActivityTest {

    /**
     * The jump call only records a started intent on the application. The test takes that intent
     * and builds the activity from it, so the extras checked below are the ones ActivityJumpUtils
     * put in, not hand-made ones.
     */
    @Test
    public void showsTheLiveAndItsRankAndOpensTheWarningThenClosesOnItsIconIntoTheVerifyNotice() {
        // Each test sets up the app environment and image loader itself, because this class has no
        // @Before.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ReplayFeed feed = new ReplayFeed();
        feed.relateid = "live7";
        feed.duration = 75;
        feed.author = new AuchorBean();
        // The nickname holds a newline, and the page is expected to show it as "hostone", with the
        // line break dropped.
        feed.author.nickname = "host\none";
        // the live screen that ends a live with a warning (LiveActivity) is out of the build: its call
        ActivityJumpUtils.jumpLiveFinishActivity(RuntimeEnvironment.getApplication(), "too loud", true, feed, 5L, false, 2, "music");
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveFinishActivity.class.getName(), intent.getComponent().getClassName());
        LiveFinishActivity activity = Robolectric.buildActivity(LiveFinishActivity.class, intent).setup().get();

        assertEquals("hostone", ((TextView) activity.findViewById(R.id.agz)).getText().toString());
        // A duration of 75 shows as minutes and seconds: 75 = 1 × 60 + 15, giving "01:15".
        assertEquals("01:15", ((TextView) activity.findViewById(R.id.ags)).getText().toString());
        // With the int argument 2, the label at dat carries the a4j string. The helper's call with
        // 0 leaves it empty, as the last test checks.
        assertEquals(activity.getString(R.string.a4j), ((TextView) activity.findViewById(R.id.dat)).getText().toString());
        // The warning page is started while the finish page is set up, so it is already queued on
        // the activity's shadow right after setup().
        Intent warning = shadowOf(activity).getNextStartedActivity();
        assertEquals(WraningActivity.class.getName(), warning.getComponent().getClassName());
        // The type 2 and errmsg "too loud" are the values passed to the jump call above.
        assertEquals(2, warning.getIntExtra("type", 0));
        assertEquals("too loud", warning.getStringExtra("errmsg"));

        // The notice, with its url, is assigned directly before the click so that the close
        // handler finds it. The click then both finishes the page and starts
        // VerifyChannelActivity.
        activity.verifyNotice = new VerifyChannelActivity.VerifyNotice();
        activity.verifyNotice.url = "https://example.org/verify";
        activity.findViewById(R.id.agg).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(VerifyChannelActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Host 3001's finish page for live live8, signed in, as the live screen opens it when the host's live ends. */
    private static LiveFinishActivity openHostsFinishPage() {
        // The uid and token are stored before the jump and the build, so the page created below
        // already sees host 3001 signed in, matching the author's uid 3001.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        ReplayFeed feed = new ReplayFeed();
        feed.relateid = "live8";
        feed.duration = 75;
        feed.author = new AuchorBean();
        feed.author.uid = "3001";
        feed.author.nickname = "Ann";
        // This overload takes no warning text. Its int argument 0 is the value the last test reads
        // as no top-ten rank.
        ActivityJumpUtils.jumpLiveFinishActivity(RuntimeEnvironment.getApplication(), feed, 5L, false, 0, "music");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(LiveFinishActivity.class, intent).setup().get();
    }

    @Test
    public void aNewAnchorsFinishPageLeadsToTheGuideTheServerNames() throws Exception {
        // Each server-backed test starts its own StandInServer and stops it in finally, so a
        // failed assertion still releases it.
        StandInServer server = StandInServer.start().useForApp();
        try {
            LiveFinishActivity activity = openHostsFinishPage();
            // Waits at most 15 seconds. Each pass idles the main looper so that queued reply
            // handling runs, then sleeps 5 ms. guideUrl is read by name through ReflectionHelpers.
            long end = System.currentTimeMillis() + 15000;
            // the page has the server's answer: the guide it opens on closing
            while (ReflectionHelpers.getField(activity, "guideUrl") == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // Beyond what the page shows, the server must have recorded live8 as the first entry
            // of the shown list under host 3001 in its liveGuides store.
            assertEquals("live8", server.store().find("liveGuides", "3001").getAsJsonArray("shown").get(0).getAsString());

            // closing the page opens the guide the server named
            activity.findViewById(R.id.agg).performClick();
            assertTrue(activity.isFinishing());
            String opened = "";
            // Drains every intent the application started and joins each one's URL extra and data
            // string. The check below therefore passes whether the guide's address travels as an
            // extra or as the intent data; a missing value only adds the text "null".
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                opened += next.getStringExtra("URL") + " " + next.getDataString() + " ";
            }
            // The joined text is also the failure message, so a failing run lists everything that
            // was opened.
            assertTrue(opened, opened.contains("https://m.app.example/guide/anchor"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void theHostSharesTheFinishedLiveToTheirDynamicsWhichThenListIt() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            LiveFinishActivity activity = openHostsFinishPage();

            // share (shown whole inside the window), then "my dynamics" (signed in: moments, WeChat, QQ, Weibo, my dynamics, save)
            View button = PrepareLiveActivityTest.shown(activity.findViewById(R.id.dc3));
            // The share button must lie wholly within the root view's height. For example, a top
            // at 1700 with a height of 120 in an 1800-high root ends at 1820 and fails.
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(at[1] >= 0 && at[1] + button.getHeight() <= button.getRootView().getHeight());
            PrepareLiveActivityTest.tap(button);
            // The share sheet is the latest PopupWindow on the application, and the first page of
            // its pager holds the grid.
            PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
            GridView grid = ((BrowserViewsPager) sheet.getContentView().findViewById(R.id.vz)
                    .findViewById(com.bralefen.baseui.R.id.C4)).getPages().get(0).findViewById(com.bralefen.baseui.R.id.Y0);
            // Position 4 is "my dynamics" in the signed-in order above: moments 0, WeChat 1, QQ 2,
            // Weibo 3, my dynamics 4.
            grid.getAdapter().getView(4, null, grid).performClick();
            // the picture is uploaded, then the post page opens with it
            Intent post = null;
            long end = System.currentTimeMillis() + 15000;
            // Polls up to 15 seconds for the post page, because the upload reply is handled only
            // as the main looper is idled.
            while ((post = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(ShareToHJActivity.class.getName(), post.getComponent().getClassName());
            ShareToHJActivity share = Robolectric.buildActivity(ShareToHJActivity.class, post).setup().get();
            ((EditText) share.findViewById(R.id.share_hj_content_me)).setText("Thanks for watching");
            // After publishing, the loop waits up to 15 seconds for the share page to finish.
            share.findViewById(R.id.share_hj_publish_me).performClick();
            end = System.currentTimeMillis() + 15000;
            while (!share.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue(share.isFinishing());

            // the user's own dynamics show the post first, with its text
            MeDynamicActivity mine = Robolectric.buildActivity(MeDynamicActivity.class)
                    .create().start().postCreate(null).visible().resume().get();
            // The dynamics page was driven through explicit lifecycle calls, with visible() before
            // resume(), rather than setup(). Its fragment is looked up by the container id ael.
            MeDynamicFragment fragment = (MeDynamicFragment) mine.getSupportFragmentManager().findFragmentById(R.id.ael);
            // The list sits inside a RecyclerListViewWrapper in the fragment's view and is
            // unwrapped to reach the RecyclerView.
            RecyclerView list = ((RecyclerListViewWrapper<?, ?>) fragment.getView().findViewById(R.id.d1h)).getRecyclerView();
            String shown = "";
            end = System.currentTimeMillis() + 15000;
            // Row 0 may not be bound yet, and until it is, shown stays empty. After each idle, the
            // text is read from the row's second child, index 1.
            while (!shown.equals("Thanks for watching") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                shown = row == null ? "" : ((TextView) ((ViewGroup) row.itemView).getChildAt(1)).getText().toString();
            }
            assertEquals("Thanks for watching", shown);
        } finally {
            server.stop();
        }
    }

    @Test
    public void aHostWithNoTopTenRankSeesNoRankLabel() {
        // No server is started in this test, and only the rank label is checked.
        LiveFinishActivity activity = openHostsFinishPage();
        // rank 0 is not a top-ten place: no "第0名" label (there is no top gift for live8 either)
        assertEquals("", ((TextView) activity.findViewById(R.id.dat)).getText().toString());
    }
}
