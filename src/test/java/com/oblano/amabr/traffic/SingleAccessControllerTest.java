/*
 * Tests how the controller hands out pooled objects by key. A key that is already bound gets the
 * same object, and a new key takes a free one. When no object is free, the call waits up to its
 * timeout and then returns null. A waiter gets an object only after its last holder releases it
 * and its key is cleared, and the object is then rebound to the waiter's key. Null or empty keys
 * and negative timeouts throw IllegalArgumentException.
 */
package com.oblano.amabr.traffic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class SingleAccessControllerTest {

    @Test
    public void sameKeySameObjectAndFullPoolTimesOut() throws InterruptedException {
        SingleAccessController xController = new SingleAccessController("pool", 2);
        SingleAccessObject xA = xController.getSingleAccessObject("a");
        // A repeat request for "a" returns the bound object at once, even with a 100 ms limit.
        assertSame(xA, xController.getSingleAccessObject("a", 100));
        SingleAccessObject xB = xController.getSingleAccessObject("b");
        assertNotNull(xB);
        assertNotSame(xA, xB);
        final long xStart = System.currentTimeMillis();
        // Neither "a" nor "b" was ever acquired, yet "c" still times out, so a bound object is not
        // free until its key is cleared.
        assertNull(xController.getSingleAccessObject("c", 200));
        assertTrue(System.currentTimeMillis() - xStart >= 190);
    }

    @Test
    public void waiterGetsTheClearedObjectBoundToItsKey() throws Exception {
        final SingleAccessController xController = new SingleAccessController("one", 1);
        SingleAccessObject xObject = xController.getSingleAccessObject("a");
        xObject.waitUntilAcquisition();
        ExecutorService xExecutor = Executors.newSingleThreadExecutor();
        try {
            // WAIT_FOREVER sets no limit on the waiter, and the 5-second get below keeps the test
            // bounded.
            Future<SingleAccessObject> xWaiter = xExecutor.submit(() -> xController.getSingleAccessObject("b", SingleAccessController.WAIT_FOREVER));
            Thread.sleep(200);
            assertFalse(xWaiter.isDone());
            xObject.releaseAcquisition();
            assertSame(xObject, xWaiter.get(5, TimeUnit.SECONDS));
            // The same object now carries the waiter's key.
            assertEquals("b", xObject.getKey());
        } finally {
            xExecutor.shutdownNow();
        }
    }

    @Test
    public void waitersForOneKeyShareTheObjectTheFirstOneBinds() throws Exception {
        final SingleAccessController xController = new SingleAccessController("two", 2);
        SingleAccessObject xA = xController.getSingleAccessObject("a");
        SingleAccessObject xB = xController.getSingleAccessObject("b");
        xA.waitUntilAcquisition();
        xB.waitUntilAcquisition();
        ExecutorService xExecutor = Executors.newFixedThreadPool(2);
        try {
            // Both tasks ask for "k" while both objects are held, so both of them block.
            Callable<SingleAccessObject> xCall = () -> xController.getSingleAccessObject("k");
            Future<SingleAccessObject> xFirst = xExecutor.submit(xCall);
            Future<SingleAccessObject> xSecond = xExecutor.submit(xCall);
            Thread.sleep(200);
            xA.releaseAcquisition();
            final long xLimit = System.currentTimeMillis() + 5000;
            // Polls until the released object is bound to "k" before xB is freed. The final assert
            // then shows that the second waiter joins the object already bound to "k" rather than
            // taking xB.
            while (!"k".equals(xA.getKey()) && (System.currentTimeMillis() < xLimit)) {
                Thread.sleep(10);
            }
            xB.releaseAcquisition();
            assertSame(xFirst.get(5, TimeUnit.SECONDS), xSecond.get(5, TimeUnit.SECONDS));
        } finally {
            xExecutor.shutdownNow();
        }
    }

    @Test
    public void objectBoundBeforeTheControllerHearsItsClearedStaysWithItsKey() throws Exception {
        final SingleAccessController xController = new SingleAccessController("one", 1);
        final SingleAccessObject xObject = xController.getSingleAccessObject("a");
        xObject.waitUntilAcquisition();
        ExecutorService xExecutor = Executors.newSingleThreadExecutor();
        try {
            // The waiter allows 500 ms, longer than the 200 ms sleep, so it is still waiting when
            // the release happens.
            Future<SingleAccessObject> xWaiter = xExecutor.submit(() -> xController.getSingleAccessObject("w", 500));
            Thread.sleep(200);
            // Added last, so it hears CLEARED first, as a caller that binds the freed object then.
            xObject.addStatusChangeListener((SingleAccessStatusEvent event) -> {
                try {
                    xController.getSingleAccessObject("j");
                } catch (InterruptedException ie) { /* returns */ }
            });
            // The listener rebinds the freed object to "j" during this release, so the waiter
            // finds nothing free and gets null once its 500 ms runs out.
            xObject.releaseAcquisition();
            assertNull(xWaiter.get(5, TimeUnit.SECONDS));
            assertEquals("j", xObject.getKey());
        } finally {
            xExecutor.shutdownNow();
        }
    }

    @Test
    public void badKeyOrTimeoutIsRefused() {
        SingleAccessController xController = new SingleAccessController("pool", 1);
        assertThrows(IllegalArgumentException.class, () -> xController.getSingleAccessObject(null));
        assertThrows(IllegalArgumentException.class, () -> xController.getSingleAccessObject("", 10));
        assertThrows(IllegalArgumentException.class, () -> xController.getSingleAccessObject("a", -1));
    }
}
