package com.bralefen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralefen.env.AppEnvLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Reporting a user or a feed from the report dialog, through the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject waitForReport() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.getLatestToast() != null) {
                JsonObject reports = server.store().table("reports");
                return reports.size() == 0 ? null : reports.get("1").getAsJsonObject();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer to the report");
    }

    private void pick(ReportDialog dialog, int position) {
        dialog.show();
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(null, position, position);
    }

    @Test
    public void pickedReasonReportsTheUser() throws Exception {
        ReportDialog dialog = new ReportDialog(activity, "10086");
        pick(dialog, 2);
        JsonObject report = waitForReport();
        String[] reasons = activity.getResources().getStringArray(R.array.report_reasons_core);
        assertEquals("10086", report.get("uid").getAsString());
        assertEquals(reasons[2], report.get("reason").getAsString());
        assertEquals(activity.getString(R.string.report_done_core), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withARelateIdTheFeedIsReported() throws Exception {
        ReportDialog dialog = new ReportDialog(activity, "");
        dialog.setRelateId("feed_42");
        pick(dialog, 0);
        JsonObject report = waitForReport();
        assertEquals("feed_42", report.get("relateid").getAsString());
        assertFalse(report.has("uid"));
    }
}
