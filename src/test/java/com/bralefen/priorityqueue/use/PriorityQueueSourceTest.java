/*
 * Checks two behaviours of PriorityQueueSource. Tasks that wait together run by descending
 * priority, and tasks of equal priority run in the order they were submitted. A
 * MsgWeakReCallBackTask whose owner activity has already finished hands its result to
 * onResultDropped instead of onResult. Background threads append to the CopyOnWriteArrayList lists
 * while the test thread reads them. Every latch wait is capped at 5 seconds, so a hang shows up as
 * a failed assertion rather than a blocked run.
 */
package com.bralefen.priorityqueue.use;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PriorityQueueSourceTest {

    @Test
    public void queuedTasksRunHighestPriorityFirstAndResultsGoToALiveOwnerOnly() throws Exception {
        final List<String> order = new CopyOnWriteArrayList<>();
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch done = new CountDownLatch(1);
        // holds the single worker so that the next three wait in the queue together
        PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
            @Override
            public void asyncInvoke() {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
            @Override
            public void asyncInvoke() {
                order.add("250");
            }
        });
        // Submitted after the first 250 task but expected to run before it, so a larger number
        // means a higher priority.
        PriorityQueueSource.submit(new MsgUnCallbackTask(253) {
            @Override
            public void asyncInvoke() {
                order.add("253");
            }
        });
        // Has the same priority as the task at 41, so finishing after it shows that ties keep
        // submission order; being last, it releases the done latch.
        PriorityQueueSource.submit(new MsgUnCallbackTask(250) {
            @Override
            public void asyncInvoke() {
                order.add("250b");
                done.countDown();
            }
        });
        // The gate opens only after all three tasks are queued, so they compete with each other
        // rather than running as each arrives.
        gate.countDown();
        done.await(5, TimeUnit.SECONDS);
        assertEquals(List.of("253", "250", "250b"), order);

        final List<String> results = new CopyOnWriteArrayList<>();
        final CountDownLatch ran = new CountDownLatch(1);
        Activity closed = Robolectric.buildActivity(Activity.class).setup().get();
        closed.finish();
        PriorityQueueSource.submit(new MsgWeakReCallBackTask<String>(closed) {
            @Override
            public String doInBackground() {
                // Lets the test know the background half has finished before it starts pumping the
                // main looper for the delivery.
                ran.countDown();
                return "x";
            }

            @Override
            public void onResult(String result) {
                results.add("result " + result);
            }

            @Override
            public void onResultDropped(String result) {
                results.add("dropped " + result);
            }
        });
        ran.await(5, TimeUnit.SECONDS);
        long end = System.currentTimeMillis() + 15000;
        // The result is delivered through the main looper, so the test idles it repeatedly for up
        // to 15 seconds until some callback has recorded an entry.
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Exactly one entry is expected: the dropped path fires, and onResult never does for the
        // finished owner.
        assertEquals(List.of("dropped x"), results);
    }
}
