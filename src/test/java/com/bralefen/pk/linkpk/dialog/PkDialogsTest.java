/*
 * Shows the link PK dialogs on a plain Activity while a StandInServer runs for each test. The
 * match tests either store or omit a linkPkMatches record for a live id and then cancel. With the
 * record, the dialog closes, the cancel callback fires, a toast confirms and the record is gone.
 * Without it, a toast gives the server's reason and the callback never fires. The other two tests
 * click through PkMatchFailureDialog and PkTypeDisplayDialog. Listener calls are recorded in
 * heard, which the tests assert against.
 */
package com.bralefen.pk.linkpk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseApplication;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The link PK dialogs, shown on a host's screen as the PK entry would (they have no first-commit
 * caller): the random match can be cancelled on the server, a failed match offers an invite, and
 * the type dialog lists the server's PK types.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class PkDialogsTest {

    private StandInServer server;
    private Activity activity;
    /**
     * Every callback appends a tag here. JUnit makes a new test instance per method, so the list
     * starts empty in each test.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void open() throws Exception {
        // Started in each @Before and stopped in @After, so each test gets its own server.
        server = StandInServer.start().useForApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 10 s, idling the main looper then sleeping 10 ms each round. Unlike the
     * picker tests' loops, it fails the test itself if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private PkMatchingDialog matching(String liveId) {
        // Shown immediately so the caller can look up its views. The lambda is the cancel callback
        // the match tests wait on.
        PkMatchingDialog dialog = PkMatchingDialog.Companion.newInstance(activity, liveId, 1, () -> heard.add("cancelled"));
        dialog.show();
        return dialog;
    }

    @Test
    public void theHostCancelsARandomMatch() throws Exception {
        JsonObject match = new JsonObject();
        match.addProperty("type", "1");
        // The record is keyed by live id 5001, the same id the dialog is opened for below.
        server.store().put("linkPkMatches", "5001", match);

        PkMatchingDialog dialog = matching("5001");
        assertEquals("Matching a PK opponent…", ((TextView) dialog.findViewById(R.id.acz).findViewById(R.id.pk_top_bar_title)).getText().toString());
        dialog.findViewById(R.id.ss).performClick();

        // The dialog closes on the click itself, but the callback and toast follow the server's
        // reply, hence the wait.
        assertFalse(dialog.isShowing());
        waitFor(() -> heard.contains("cancelled"));
        assertEquals("PK matching cancelled", ShadowToast.getTextOfLatestToast());
        // A null lookup shows the cancel removed the match record on the server.
        assertEquals(null, server.store().find("linkPkMatches", "5001"));
    }

    @Test
    public void cancellingAMatchThatIsNotRunningShowsTheServersReason() throws Exception {
        // No record is stored for 5002, so the cancel reaches a server with no running match for
        // that live.
        matching("5002").findViewById(R.id.ss).performClick();

        waitFor(() -> "This live is not matching a PK".equals(ShadowToast.getTextOfLatestToast()));
        // The cancel callback fires only for a successful cancel.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void noOpponentFoundOffersAnInviteWhileCountingDown() throws Exception {
        PkMatchFailureDialog dialog = PkMatchFailureDialog.Companion.newInstance(activity, new PkMatchFailureListener() {
            @Override public void onInvite() { heard.add("invite"); }
            @Override public void onConfirm() { heard.add("confirm"); }
        });
        dialog.show();
        // The confirm button shows the countdown's starting value of 10 seconds as soon as the
        // dialog opens.
        assertEquals("OK (10s)", ((Button) dialog.findViewById(R.id.sw)).getText().toString());

        dialog.findViewById(R.id.q3).performClick();
        // Comparing with List.of proves invite fired exactly once and confirm not at all.
        assertEquals(List.of("invite"), heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTypeDialogListsTheServersTypesAndATapPicksOne() throws Exception {
        PkTypeDisplayDialog dialog = PkTypeDisplayDialog.Companion.newInstance(activity, "5001", new PKTypeListener() {
            @Override public void onMatchSelected(boolean retry) { heard.add("match"); }
            @Override public void onInviteSelected() { heard.add("invite"); }
        });
        // The list fills with two types only after the server's reply reaches the main looper,
        // which waitFor drives.
        dialog.showForType(1);
        RecyclerView list = dialog.findViewById(R.id.d_s);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // Layout gives the RecyclerView child rows to read and click.
        list.layout(0, 0, 1000, 400);
        assertEquals("Random match", ((TextView) list.getChildAt(0).findViewById(R.id.pk_type_title)).getText().toString());
        assertEquals("Invite a host", ((TextView) list.getChildAt(1).findViewById(R.id.pk_type_title)).getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(List.of("match"), heard);
        assertFalse(dialog.isShowing());
    }
}
