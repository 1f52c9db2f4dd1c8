/*
 * Tests a pooled object's locking and the status events it fires. One thread holds the object at a
 * time, and a blocked caller fires WAITING_FOR_ACQUISITION. A release that leaves a waiter fires
 * RELEASED and keeps the key, while the last release fires CLEARED and empties the key. Recorder
 * collects statuses from either the controller or one object, and W, A, R and C stand for the four
 * status codes. Further tests cover an interrupted waiter, adding a listener during a release,
 * removing listeners, and event status names.
 */
package com.oblano.amabr.traffic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

public class SingleAccessObjectTest {

    /**
     * Its methods are synchronized because events arrive on the waiting and releasing threads
     * while the test thread reads the list.
     */
    private static class Recorder implements SingleAccessStatusListener {
        final List<Integer> mStatuses = new ArrayList<Integer>();

        public synchronized void statusChanged(SingleAccessStatusEvent event) {
            mStatuses.add(event.getStatus());
        }

        /**
         * Returns a copy, so a caller compares a snapshot while events may still be arriving.
         */
        synchronized List<Integer> statuses() {
            return new ArrayList<Integer>(mStatuses);
        }

        /**
         * Polls every 10 ms for at most 5 seconds and returns either way; the asserts that follow
         * report any shortfall.
         */
        void awaitSize(int size) throws InterruptedException {
            final long xLimit = System.currentTimeMillis() + 5000;
            while ((statuses().size() < size) && (System.currentTimeMillis() < xLimit)) {
                Thread.sleep(10);
            }
        }
    }

    private static final int W = SingleAccessStatusEvent.WAITING_FOR_ACQUISITION;
    private static final int A = SingleAccessStatusEvent.ACQUIRED;
    private static final int R = SingleAccessStatusEvent.RELEASED;
    private static final int C = SingleAccessStatusEvent.CLEARED;

    @Test
    public void oneHolderAtATimeAndLastReleaseClearsTheKey() throws Exception {
        SingleAccessController xController = new SingleAccessController("c", 1);
        Recorder xRecorder = new Recorder();
        xController.addStatusChangeListener(xRecorder);
        final SingleAccessObject xObject = xController.getSingleAccessObject("k");
        xObject.waitUntilAcquisition();
        // The holding thread's own timed attempt is not granted: it fires a second W and returns
        // false after 100 ms.
        assertFalse(xObject.waitUntilAcquisition(100));

        final CountDownLatch xMayRelease = new CountDownLatch(1);
        Thread xSecond = new Thread(() -> {
            try {
                xObject.waitUntilAcquisition();
                xMayRelease.await();
                xObject.releaseAcquisition();
            } catch (InterruptedException ie) { /* ends the thread */ }
        });
        xSecond.start();
        // Four events: W and A from the first acquisition, W from the timed attempt, and W from
        // the second thread blocking.
        xRecorder.awaitSize(4);
        // The extra 100 ms gives a wrongly fired A time to show up before the list is compared.
        Thread.sleep(100);
        assertEquals(Arrays.asList(W, A, W, W), xRecorder.statuses(), "the second caller must block while held");

        // The release with a waiter keeps the key; the waiter's last release clears it.
        xObject.releaseAcquisition();
        // Waits for R from this release and A from the second thread taking over.
        xRecorder.awaitSize(6);
        assertEquals("k", xObject.getKey());
        xMayRelease.countDown();
        xSecond.join(5000);
        // The second thread's release is the last one, so it fires C and empties the key.
        assertEquals("", xObject.getKey());
        assertEquals(Arrays.asList(W, A, W, W, R, A, C), xRecorder.statuses());
    }

    @Test
    public void interruptedWaiterTakesBackItsRequest() throws Exception {
        SingleAccessController xController = new SingleAccessController("c", 1);
        Recorder xRecorder = new Recorder();
        xController.addStatusChangeListener(xRecorder);
        final SingleAccessObject xObject = xController.getSingleAccessObject("k");
        xObject.waitUntilAcquisition();
        Thread xWaiter = new Thread(() -> {
            try {
                xObject.waitUntilAcquisition();
            } catch (InterruptedException ie) { /* ends the thread */ }
        });
        xWaiter.start();
        // The third event is the waiter's W, so the interrupt reaches a thread that is already
        // blocked.
        xRecorder.awaitSize(3);
        xWaiter.interrupt();
        xWaiter.join(5000);
        // The interrupted waiter no longer counts, so this release is the last one and must clear
        // the key.
        xObject.releaseAcquisition();
        assertEquals("", xObject.getKey(), "the holder's release must clear the key");
    }

    @Test
    public void addingAListenerDuringAReleaseDoesNotDeadlock() throws Exception {
        final SingleAccessController xController = new SingleAccessController("c", 1);
        final SingleAccessObject xObject = xController.getSingleAccessObject("k");
        xObject.waitUntilAcquisition();
        // The adder registers a listener on the controller from another thread while the release
        // is still in progress.
        final Thread xAdder = new Thread(() -> xController.addStatusChangeListener(new Recorder()));
        // Added last, so it hears CLEARED before the controller does, and lets the adder run then.
        xObject.addStatusChangeListener((SingleAccessStatusEvent event) -> {
            if (event.getStatus() == C) {
                xAdder.start();
                try {
                    // The 500 ms cap makes the listener return even if the adder stays blocked, so
                    // the assert below checks only whether the release finishes.
                    xAdder.join(500);
                } catch (InterruptedException ie) { /* returns */ }
            }
        });
        Thread xReleaser = new Thread(() -> {
            try {
                xObject.releaseAcquisition();
            } catch (InterruptedException ie) { /* ends the thread */ }
        });
        // Daemon threads let the JVM exit even if these two threads deadlock.
        xAdder.setDaemon(true);
        xReleaser.setDaemon(true);
        xReleaser.start();
        xReleaser.join(5000);
        assertFalse(xReleaser.isAlive(), "the release must not deadlock with the adder");
    }

    @Test
    public void listenersHearUntilRemovedAndEventsNameTheirStatus() throws InterruptedException {
        SingleAccessController xController = new SingleAccessController("c", 2);
        SingleAccessObject xFirst = xController.getSingleAccessObject("a");
        SingleAccessObject xSecond = xController.getSingleAccessObject("b");
        Recorder xAll = new Recorder();
        Recorder xOne = new Recorder();
        xController.addStatusChangeListener(xAll);
        xFirst.addStatusChangeListener(xOne);
        // Only xSecond acts here, so the controller listener hears its W and A, and the listener
        // on xFirst hears nothing.
        xSecond.waitUntilAcquisition();
        assertEquals(Arrays.asList(W, A), xAll.statuses());
        assertTrue(xOne.statuses().isEmpty());

        xController.removeStatusChangeListener(xAll);
        xFirst.waitUntilAcquisition();
        // Removed after xFirst's W and A, so it misses the release; xAll was removed before those
        // events and keeps only xSecond's.
        xFirst.removeStatusChangeListener(xOne);
        xFirst.releaseAcquisition();
        assertEquals(Arrays.asList(W, A), xAll.statuses());
        assertEquals(Arrays.asList(W, A), xOne.statuses());

        assertEquals("Acquired", new SingleAccessStatusEvent(xFirst, A).getStatusName());
        assertEquals("Released (key cleared)", new SingleAccessStatusEvent(xFirst, C).getStatusName());
        // An unknown status code such as 5 is refused when the event is built.
        assertThrows(IllegalArgumentException.class, () -> new SingleAccessStatusEvent(xFirst, 5));
    }
}
