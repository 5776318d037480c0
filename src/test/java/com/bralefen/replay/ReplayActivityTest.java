/*
 * Opens ReplayActivity with a ReplayFeed, passing its relateid as the replay id, and checks which
 * of two views shows for a given replay_status. The preparing status shows the state text and
 * hides the video view. The normal status does the reverse.
 */
package com.bralefen.replay;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.feed.ReplayFeed;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplayActivityTest {

    private ReplayActivity open(ReplayFeed feed) {
        // The intent carries the whole feed and, separately, its relateid under EXTRA_REPLAY_ID.
        Intent intent = new Intent().putExtra(ReplayActivity.EXTRA_FEED, feed).putExtra(ReplayActivity.EXTRA_REPLAY_ID, feed.relateid);
        // setup runs create through resume, so visibility already reflects the status when open
        // returns.
        return Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
    }

    @Test
    public void aReplayStillBeingMadeShowsItsStateInsteadOfThePlayer() {
        ReplayFeed feed = new ReplayFeed();
        feed.relateid = "r1";
        feed.m3u8 = "http://127.0.0.1/r1.m3u8";
        feed.replay_status = ReplayFeed.REPLAY_STATUS_PREPARING;
        ReplayActivity activity = open(feed);

        TextView state = activity.findViewById(R.id.replay_state);
        assertEquals(View.VISIBLE, state.getVisibility());
        // The text is compared with the string resource rather than a literal.
        assertEquals(activity.getString(R.string.replay_preparing), state.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.replay_video).getVisibility());
    }

    @Test
    public void aReadyReplayPlaysItsRecording() {
        ReplayFeed feed = new ReplayFeed();
        feed.relateid = "r2";
        feed.m3u8 = "http://127.0.0.1/r2.m3u8";
        // With the normal status, the video view shows and the state text is gone.
        feed.replay_status = ReplayFeed.REPLAY_STATUS_NORMAL;
        ReplayActivity activity = open(feed);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.replay_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.replay_state).getVisibility());
    }
}
