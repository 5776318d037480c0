package com.utils.thread;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BaseThreadExTest {

    @Test
    public void aClearingJobReplacesTheWaitingJobsOfItsIdOnly() throws Exception {
        BaseThreadEx worker = new BaseThreadEx();
        assertEquals(0, worker.start());
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        worker.AsyncQueueEvent(1, () -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        worker.AsyncQueueEvent(0, () -> ran.add("frame1"));
        worker.AsyncQueueEvent(2, () -> ran.add("other"));
        worker.AsyncQueueClearEvent(0, () -> ran.add("frame2"));
        gate.countDown();
        // the sync job runs after everything queued before it
        worker.SyncQueueEvent(1, () -> ran.add("sync"));
        worker.release();

        assertEquals(java.util.Arrays.asList("other", "frame2", "sync"), ran);
    }
}
