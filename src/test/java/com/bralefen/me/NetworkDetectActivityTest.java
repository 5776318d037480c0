/*
 * Starts a StandInServer before the test and stops it afterwards, and the app's network calls are
 * pointed at it. The test builds NetworkDetectActivity and finds its result text view by layout
 * position. It then polls until the text begins with "The server answered", running the main
 * looper between 10 ms sleeps, because the answer arrives later and is posted back to the main
 * thread.
 */
package com.bralefen.me;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The network check: the server's answer is reported with its time. */
@RunWith(RobolectricTestRunner.class)
public class NetworkDetectActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void reportsTheServersAnswer() throws InterruptedException {
        NetworkDetectActivity activity = Robolectric.buildActivity(NetworkDetectActivity.class).setup().get();
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        // The result view is looked up by position: the third child of the root LinearLayout under
        // android.R.id.content. Reordering that layout's children breaks this cast or lookup.
        TextView result = (TextView) ((LinearLayout) content.getChildAt(0)).getChildAt(2);
        long end = System.currentTimeMillis() + 15000;
        // The wait gives up after 15 s. The assert below then reports whatever text the view holds
        // at that point.
        while (!result.getText().toString().startsWith("The server answered") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(result.getText().toString(), result.getText().toString().startsWith("The server answered"));
    }
}
