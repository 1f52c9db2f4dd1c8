/*
 * Checks CollisionFilter's timing. A key seen within the last frame blocks until that frame ends,
 * and a new key returns at once. When the list of remembered keys is full, the next key overwrites
 * the slots in round-robin order. A size of zero is refused with IllegalArgumentException.
 */
package com.oblano.amabr.traffic;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class CollisionFilterTest {

    @Test
    public void repeatedKeyWaitsOutTheFrameAndNewKeyDoesNot() {
        CollisionFilter xFilter = new CollisionFilter(1);
        final long xStart = System.currentTimeMillis();
        assertEquals("a", xFilter.synchronizeKey("a"));
        xFilter.synchronizeKey("b");
        assertTrue(System.currentTimeMillis() - xStart < 500, "a new key must not wait");
        xFilter.synchronizeKey("a");
        assertTrue(System.currentTimeMillis() - xStart >= 950, "a repeated key must wait out the frame");
    }

    @Test
    public void fullListEvictsInRoundRobinOrder() throws InterruptedException {
        // Named "rr", with a one-second frame and room for two keys.
        CollisionFilter xFilter = new CollisionFilter("rr", 1, 2);
        final long xStart = System.currentTimeMillis();
        xFilter.synchronizeKey("a");
        // The 600 ms gap makes a's frame end about 600 ms before b's, which lets the elapsed time
        // show which slot c replaced.
        Thread.sleep(600);
        xFilter.synchronizeKey("b");
        // Slot 0 ("a") is evicted first, so "c" waits out a's frame, not b's.
        xFilter.synchronizeKey("c");
        long xElapsed = System.currentTimeMillis() - xStart;
        // Waiting out a's frame ends near 1000 ms, while waiting out b's would end near 1600 ms,
        // so the 1500 ms bound tells the two apart.
        assertTrue(xElapsed >= 950 && xElapsed < 1500, "c waited " + xElapsed);
        // "c" is now remembered and waits a whole frame; then slot 1 ("b", long past) is next.
        xFilter.synchronizeKey("c");
        final long xBeforeD = System.currentTimeMillis();
        xFilter.synchronizeKey("d");
        // Had "d" evicted "c", which is still inside its frame, it would wait most of a second.
        assertTrue(System.currentTimeMillis() - xBeforeD < 800, "d must evict b, not c");
    }

    @Test
    public void sizeZeroIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new CollisionFilter("none", 1, 0));
    }
}
