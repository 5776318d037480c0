/*
 * Tests the end-of-live report fragment for two live ids against the StandInServer. Each test adds
 * the fragment with commitNow and then steps the main looper until the server's answer is shown.
 * For 1001 that answer is rows of names grouped under titles. For 9999 it is the empty text, and
 * the close button is then expected to remove the fragment.
 */
package com.bralefen.live.quit.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CaptionFragmentTest {

    private StandInServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // the report's group titles are drawee views
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * commitNow attaches the fragment synchronously, so its view exists when this returns; the tag
     * lets the close test check that it has been removed.
     */
    private CaptionFragment open(String liveId) {
        CaptionFragment fragment = CaptionFragment.newInstance(liveId);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "CaptionFragment").commitNow();
        return fragment;
    }

    /**
     * Waits up to 15 s; when the queue is idle it sleeps so background replies can post, and
     * otherwise it runs one task before checking the condition again.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // one task at a time: the running report reposts its scroll step without end
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    @Test
    public void reportOfTheLiveIsAskedFromTheServerAndScrolled() throws Exception {
        CaptionFragment fragment = open("1001");
        View root = fragment.getView();
        TextView state = root.findViewById(R.id.caption_empty_golive);
        ViewGroup captions = root.findViewById(R.id.caption_container_golive);
        ViewGroup content = (ViewGroup) captions.getChildAt(0);
        // The report comes from the server asynchronously, so the test waits until rows have been
        // added.
        waitFor(() -> content.getChildCount() > 0);

        assertEquals(View.GONE, state.getVisibility());
        // spacer, then per group: the title and its lines of three names
        assertEquals(1 + (1 + 2) + (1 + 1), content.getChildCount());
        // Child 2 is the first line of the first group, with its three names joined by four
        // spaces.
        assertEquals("Fan A    Fan B    Fan C", ((TextView) content.getChildAt(2)).getText().toString());
    }

    @Test
    public void liveWithoutReportSaysSoAndCloseRemovesIt() throws Exception {
        // A live id for which the server has no report ends in the empty text instead of rows.
        CaptionFragment fragment = open("9999");
        TextView state = fragment.getView().findViewById(R.id.caption_empty_golive);
        String empty = activity.getString(R.string.golive_caption_empty);
        waitFor(() -> empty.contentEquals(state.getText()));
        assertEquals(empty, state.getText().toString());

        fragment.getView().findViewById(R.id.caption_close_golive).performClick();
        // The removal runs through the looper, hence the wait before the check.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("CaptionFragment") == null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CaptionFragment") == null);
    }
}
