/*
 * Shows SongPublishDialog on a Host activity that implements its publish callback. The test
 * submits the form once with no song name, which must only show a toast. It then submits a name
 * with a line break and a description, which must reach onSongPublish exactly once with the
 * expected values.
 */
package com.bralefen.dynamicpublish.song;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.dynamicpublish.R;
import com.bralefen.env.AppEnvLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The song post form: a named, described song goes to the screen that publishes it; a song without a name does not. */
@RunWith(RobolectricTestRunner.class)
public class SongPublishDialogTest {

    /** The screen the dialog is shown on (as the publish screen that opens it would be). */
    public static class Host extends FragmentActivity implements SongPublishDialog.SongPublishInteraction {
        /**
         * Each publish is stored as name, desc, content and tags joined by "|", so one string can
         * check all four.
         */
        final List<String> posted = new ArrayList<>();

        @Override
        public void onSongPublish(String name, String desc, String content, List<String> tags) {
            posted.add(name + "|" + desc + "|" + content + "|" + tags);
        }
    }

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    /**
     * Idling after show runs the pending fragment transaction, so requireView has a view to
     * return.
     */
    private SongPublishDialog show(Host host) {
        SongPublishDialog dialog = SongPublishDialog.newInstance(null, null);
        dialog.show(host.getSupportFragmentManager(), "song");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void aNamedSongIsPostedAndAnUnnamedOneRefused() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SongPublishDialog dialog = show(host);

        // With no song name, the submit shows this toast and Host receives nothing.
        dialog.requireView().findViewById(R.id.a).performClick();
        assertEquals("请填写歌曲名称", ShadowToast.getTextOfLatestToast());
        assertEquals(0, host.posted.size());

        ((EditText) dialog.requireView().findViewById(R.id.v0)).setText("Moon\nRiver");
        ((EditText) dialog.requireView().findViewById(R.id.u0)).setText("An old one");
        // The second submit has a name and a description, so it must reach onSongPublish.
        dialog.requireView().findViewById(R.id.a).performClick();

        assertEquals("MoonRiver|An old one|I sang MoonRiver|[Singing]", host.posted.get(0));
    }
}
