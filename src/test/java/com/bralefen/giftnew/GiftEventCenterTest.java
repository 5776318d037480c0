/*
 * Checks GiftEventCenter's delivery rules. An observer added twice is called once. An event sent
 * from a worker thread runs only when the main looper is idled, and it runs on the main thread. A
 * removed observer is no longer called. An event sent from the main thread reaches its observers
 * before notifyEvent returns.
 */
package com.bralefen.giftnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventCenter;
import com.bralefen.giftnew.observer.GiftEventObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GiftEventCenterTest {

    @Test
    public void eventsReachEachObserverOnceOnTheMainThread() throws Exception {
        GiftEventCenter center = new GiftEventCenter();
        final List<String> heard = new ArrayList<>();
        GiftEventObserver panel = event -> heard.add("panel:" + event.type + ":" + event.data
                + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        GiftEventObserver bottom = event -> heard.add("bottom:" + event.type);
        center.addObserver(panel);
        // The second add of the same observer is ignored, so the expected output lists panel once.
        center.addObserver(panel);
        center.addObserver(bottom);

        Thread worker = new Thread(() -> center.notifyEvent(
                GiftEvent.createWithData(GiftEvent.TYPE.SET_LONG_CLICK_NUM, "test", 3)));
        worker.start();
        worker.join();
        // After join the worker is done, yet nothing has run, so delivery was posted to the main
        // looper.
        assertTrue("posted to the main thread, not run on the worker", heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[panel:SET_LONG_CLICK_NUM:3:true, bottom:SET_LONG_CLICK_NUM]", heard.toString());

        heard.clear();
        center.removeObserver(panel);
        center.notifyEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "test"));
        // This notify runs on the main thread, and the result is checked with no idle, so delivery
        // here is immediate.
        assertEquals("[bottom:HIDE_GIFT_VIEW]", heard.toString());
    }
}
