/*
 * Tests a live room's programme list panel against the StandInServer, which is started and stopped
 * around each test. Filling in the add form and confirming is expected to send the programme,
 * which the server keeps and the panel lists as a row. Confirming without a name is expected to
 * stop at a toast, with nothing stored.
 */
package com.bralefen.live.pannel.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProgramListPanelViewTest {

    private StandInServer server;
    private ProgramListPanelView panel;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the host's live screen shows the panel for its room
        panel = new ProgramListPanelView(activity);
        // The liveId set here is what the server is expected to store with the programme, checked
        // as 1001 below.
        panel.setLiveId("1001");
        activity.setContentView(panel);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper's due tasks and sleeps 5 ms between checks so network replies can
     * arrive, giving up after 15 s; it does not advance the clock, so delayed posts keep waiting.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void aNewProgrammeIsKeptByTheServerAndListed() throws Exception {
        panel.findViewById(R.id.aqs).performClick();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.d8_).getVisibility());
        panel.getNameEdit().setText("Sing songs");
        panel.getRemarksEdit().setText("any song you like");
        // The second price option is expected to mean 100, shown as 100 in the row and stored as
        // amount 100.
        panel.getPriceOption2().performClick();
        panel.getConfirmButton().performClick();

        RecyclerView list = panel.findViewById(R.id.rv);
        waitFor(() -> list.getChildCount() > 0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Sing songs", ((TextView) row.findViewById(R.id.eh2)).getText().toString());
        assertEquals("备注：any song you like", ((TextView) row.findViewById(R.id.efx)).getText().toString());
        assertEquals("100", ((TextView) row.findViewById(R.id.e87)).getText().toString());
        assertEquals(View.GONE, panel.findViewById(R.id.e5d).getVisibility());
        // Looked up under id 1, the first id in a store that this test alone has filled.
        JsonObject kept = server.store().find("programs", "1");
        assertNotNull(kept);
        assertEquals("1001", kept.get("liveId").getAsString());
        assertEquals(100, kept.get("amount").getAsInt());
    }

    @Test
    public void aProgrammeWithoutANameIsNotSent() {
        panel.findViewById(R.id.aqs).performClick();
        // Confirming with an empty name fails before any request, so the toast is checked at once
        // without waiting, and the form stays open.
        panel.getConfirmButton().performClick();

        assertEquals("表演项目字数应在1-10个字之间", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.d8_).getVisibility());
        assertEquals(0, server.store().table("programs").size());
    }
}
