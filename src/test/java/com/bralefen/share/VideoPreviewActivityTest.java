/*
 * Opens VideoPreviewActivity through its static start from a plain host activity, with a user
 * token set. It checks the title and the count of share entries, then taps the last entry and
 * reads the intent it starts. That intent must target ShareToHJActivity with a bean built from the
 * video's id and cover. Finally, the top bar's back button must finish the page.
 */
package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.BrowserViewsPager;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The preview of a video a fly item carries (GameBase opens it): its share entries, the feed entry
 * for a logged-in user opening the post-to-my-dynamics page with the video; back closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Test
    public void sharesTheVideoToMyDynamicsAndGoesBack() {
        // A non-empty token is set before the screens start, so the feed entry sees a logged-in
        // user.
        UserUtilsLite.setToken("token-3001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPreviewActivity.FlyVideoData data = new VideoPreviewActivity.FlyVideoData();
        data.url = "https://example.invalid/v.mp4";
        data.coverUrl = "https://example.invalid/c.jpg";
        data.videoId = "4001";
        data.roomId = "9001";
        // start only builds and fires an intent from the host; the activity is then created from
        // that intent, so the extras it reads are the ones start wrote.
        VideoPreviewActivity.start(host, data);
        Intent intent = shadowOf(host).getNextStartedActivity();
        VideoPreviewActivity activity = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup().get();
        // dz4 holds the screen title "Video preview".
        assertEquals("Video preview", ((TextView) activity.findViewById(R.id.dz4)).getText().toString());

        OnePageShareView share = activity.findViewById(R.id.eot);
        GridView grid = ((BrowserViewsPager) share.findViewById(com.bralefen.baseui.R.id.C4)).getPages().get(0)
                .findViewById(com.bralefen.baseui.R.id.Y0);
        // Six entries fit on the first page; position 5, the last, is the entry that opens the
        // post page.
        assertEquals(6, grid.getAdapter().getCount());
        grid.getAdapter().getView(5, null, grid).performClick();
        Intent posted = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareToHJActivity.class.getName(), posted.getComponent().getClassName());
        ShareHJBean bean = posted.getParcelableExtra(ShareToHJActivity.EXTRA_BEAN);
        // relateId comes from videoId "4001" and picPath from coverUrl, not from the video url.
        assertEquals("4001", bean.relateId);
        assertEquals("https://example.invalid/c.jpg", bean.picPath);

        ((ShareTopBarView) activity.findViewById(R.id.cu4)).backButton.performClick();
        // The top bar's back button finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
