package com.bralefen.live.guesslike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;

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
public class LiveGusseDialogTest {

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

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** The room's game mode opens the dialog with no channel: the other lives of the stand-in show, a tap watches one. */
    @Test
    public void guessLikeListsTheOtherLivesAndATapWatchesOne() throws Exception {
        LiveGusseDialog dialog = new LiveGusseDialog(activity, "1001", null, null);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        waitFor(() -> findText(root, "Anchor B") != null);

        assertEquals(View.VISIBLE, dialog.findViewById(com.ixvavan.kuaiya.R.id.e7i).getVisibility());
        TextView title = findText(root, "Anchor B");
        assertNull("the room's own live is not guessed", findText(root, "Evening songs"));
        ((View) title.getParent()).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void whileLinkingATapIsRefused() throws Exception {
        LiveGusseDialog dialog = new LiveGusseDialog(activity, "1001", null, null);
        dialog.setStateListener(() -> true);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        waitFor(() -> findText(root, "Anchor B") != null);

        ((View) findText(root, "Anchor B").getParent()).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("连麦中不支持跳转", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
