/*
 * Submits a JobWorker.Task and checks how its work is split across threads: doInBackground runs
 * off the main thread, and onComplete runs on the main thread with the returned value.
 */
package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class JobWorkerTest {

    @Test
    public void workRunsOffTheMainThreadAndItsResultComesBackOnIt() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> completer = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        // get() on the returned future waits for the background part; onComplete is expected to
        // have run only after the main looper is idled below.
        JobWorker.submit_IO(new JobWorker.Task<String>() {
            @Override
            public String doInBackground() {
                worker.set(Thread.currentThread());
                return "done";
            }

            @Override
            public void onComplete(String r) {
                completer.set(Thread.currentThread());
                result.set(r);
            }
        }).get();
        shadowOf(Looper.getMainLooper()).idle();

        // Thread objects are compared by identity against the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertSame(Looper.getMainLooper().getThread(), completer.get());
        assertEquals("done", result.get());
    }
}
