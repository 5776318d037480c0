/*
 * Follows a photo post's link through the link dispatcher, the picture link screen and the post
 * detail page, checking that the post's text appears at the top. setUp prepares the app
 * environment, the image loader, the agreed policy and the permissions, a StandInServer, and user
 * 3001. The test builds each screen from the intent the one before it started.
 */
package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.detail.LiveRoom;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.dynamic.DynamicDetailListWrapper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** A photo post's link (goto/image): the picture link's screen hands it to the post's detail page, which shows the post. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPictureDetailTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The image loader is set up before any screen that shows images is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPhotoPostsLinkOpensThePost() throws Exception {
        // imageid 7003 names the post the server is expected to hold with the text checked below.
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/image?imageid=7003").start(RuntimeEnvironment.getApplication());
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Intent picture = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(ActivityPictureDetail.class.getName(), picture.getComponent().getClassName());
        ActivityPictureDetail link = Robolectric.buildActivity(ActivityPictureDetail.class, picture).setup().get();
        // The picture link screen finishes right after setup, having started the detail page
        // instead.
        assertTrue(link.isFinishing());
        Intent page = shadowOf(link).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), page.getComponent().getClassName());

        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class, page).setup().get();
        RecyclerView list = ((DynamicDetailListWrapper) detail.findViewById(R.id.dynamic_detail_list)).getRecyclerView();
        // the post heads the page, with its text
        LiveRoom.until(() -> {
            // The list is measured with 0 specs, which are UNSPECIFIED, and laid out 5000 pixels
            // tall, so the first row gets a holder even if it is long. This runs on each check
            // because the post may arrive after earlier passes.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            RecyclerView.ViewHolder post = list.findViewHolderForAdapterPosition(0);
            // The check holds only once row 0 exists and contains the post's text.
            return post != null && LiveRoom.hasText(post.itemView, "Sunset at the pier");
        });
    }
}
