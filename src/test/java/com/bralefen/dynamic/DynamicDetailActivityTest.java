package com.bralefen.dynamic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.google.gson.JsonElement;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** A dynamic's detail link shows the dynamic and its comments; a comment posted heads them and counts. */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        TextView view = id == 0 ? (TextView) row.itemView : row.itemView.findViewById(id);
        return view.getText().toString();
    }

    @Test
    public void theDynamicAndItsCommentsShowAndAPostedCommentCounts() throws Exception {
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/trendsDetail?relateid=7006").start(RuntimeEnvironment.getApplication());
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class, link).setup().get();
        Intent page = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(DynamicDetailActivity.class.getName(), page.getComponent().getClassName());
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, page).setup().get();
        RecyclerView list = ((DynamicDetailListWrapper) activity.findViewById(R.id.dynamic_detail_list)).getRecyclerView();
        waitFor(() -> list.getAdapter().getItemCount() == 4); // the dynamic, the count, one comment, the footer

        assertEquals("评论 1", text(list, 1, 0));
        assertEquals("Morning, Leo!", text(list, 2, R.id.e40));

        EditText input = activity.findViewById(R.id.dynamic_detail_input);
        input.setText("  ");
        activity.findViewById(R.id.dynamic_detail_send).performClick();
        assertEquals(activity.getString(R.string.ps), ShadowToast.getTextOfLatestToast());

        input.setText("Lovely voice");
        activity.findViewById(R.id.dynamic_detail_send).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 5);

        assertEquals("评论 2", text(list, 1, 0));
        assertEquals("Lovely voice", text(list, 2, R.id.e40));
        String posted = null;
        for (Map.Entry<String, JsonElement> r : server.store().table("replies").entrySet()) {
            if ("Lovely voice".equals(r.getValue().getAsJsonObject().get("content").getAsString())) {
                posted = r.getValue().getAsJsonObject().get("pid").getAsString();
            }
        }
        assertEquals("7006", posted);
    }
}
