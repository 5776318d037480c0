/*
 * Tests the queueing rules of BaseThreadEx's single worker. A first job blocks the worker on a
 * latch so later jobs pile up. A clearing job for an id must drop only the async jobs still
 * waiting under that id and then run, while other ids and waiting sync jobs survive. release is
 * called after the last sync job, so every expected job has run before the order is asserted.
 */
package com.utils.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        // start must return 0 before anything is queued.
        assertEquals(0, worker.start());
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch gate = new CountDownLatch(1);
        // This job blocks the worker until gate opens, so the jobs below stay waiting in the
        // queue.
        worker.AsyncQueueEvent(1, () -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        worker.AsyncQueueEvent(0, () -> ran.add("frame1"));
        worker.AsyncQueueEvent(2, () -> ran.add("other"));
        // frame1 is still waiting under id 0, so this clearing job replaces it. The id-2 job is
        // kept and runs first, giving other, frame2, sync.
        worker.AsyncQueueClearEvent(0, () -> ran.add("frame2"));
        gate.countDown();
        // the sync job runs after everything queued before it
        worker.SyncQueueEvent(1, () -> ran.add("sync"));
        worker.release();

        assertEquals(java.util.Arrays.asList("other", "frame2", "sync"), ran);
    }

    @Test
    public void aWaitingSyncJobIsNotDroppedByAClearingJobOfTheSameId() throws Exception {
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
        // A sync job blocks its caller, so it is queued from a separate daemon thread. A caller
        // that never returns then cannot keep the JVM alive.
        Thread caller = new Thread(() -> worker.SyncQueueEvent(0, () -> ran.add("sync")));
        caller.setDaemon(true);
        caller.start();
        // the caller waits once its job is queued
        while (caller.getState() != Thread.State.WAITING) {
            Thread.sleep(10);
        }
        // The sync job for id 0 is waiting when this clearing job for id 0 arrives. It must still
        // run, ahead of frame, and release its caller.
        worker.AsyncQueueClearEvent(0, () -> ran.add("frame"));
        gate.countDown();
        // The caller gets up to 5 s to return. The worker is released before asserting, so a stuck
        // case does not leave it running.
        caller.join(5000);
        boolean stuck = caller.isAlive();
        worker.release();

        assertFalse("SyncQueueEvent never returned", stuck);
        assertEquals(java.util.Arrays.asList("sync", "frame"), ran);
    }
}
