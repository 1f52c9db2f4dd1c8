/*
 * Throttles repeated keys: synchronizeKey makes the calling thread sleep until the time frame has
 * passed since the same key was last stamped, then stamps it with the current time. Keys sit in a
 * fixed ring of slots filled in order. An unseen key takes the next slot, and if that slot still
 * holds an older key, the caller first waits out that key's frame, so no key leaves the ring
 * before its frame ends.
 */
package com.oblano.amabr.traffic;

public class CollisionFilter {
    class KeyTag {
        String key;
        long timestamp;
    }

    private transient KeyTag[] mKeyList  = null;
    private long mTimeFrame              = 0;
    
	private String mName                 = null;

    private static final int K_DefaultSeconds = 1;

    private static final int K_DefaultSize    = 50;

    private static final String K_DefaultName = "CollisionFilter";

    private transient int mCurrentSlotNumber  = 0;

    public CollisionFilter() {
        this(K_DefaultName,K_DefaultSeconds,K_DefaultSize);
    }

    public CollisionFilter(int seconds) {
        this(K_DefaultName,seconds,K_DefaultSize);
    }

    public CollisionFilter(String name) {
        this(name,K_DefaultSeconds,K_DefaultSize);
    }

    public CollisionFilter(String name,int seconds,int keyListSize) throws IllegalArgumentException{
        if (keyListSize > 0) {
        	mName = name;
        	// The frame is held in milliseconds, so 2 seconds give 2000.
        	mTimeFrame = (seconds * 1000);
            mKeyList = new KeyTag[keyListSize];
            // Each slot starts with a null key, which marks it unused.
            for (int xF = 0;xF < mKeyList.length;xF++) {
                mKeyList[xF] = new KeyTag();
            }
        } else {
            throw new IllegalArgumentException("The key list must be set to size larger than zero");
        }
    }

    public int getSeconds() { return (int)(mTimeFrame/1000); };

    public int getSize() {return mKeyList.length; };
    
    public String getName() { return mName; };
    
    public String synchronizeKey(String key) {
    	int xFoundSlotNumber = -1;
    	for (int xF = 0;xF < mKeyList.length;xF++) {
    		// Slots are filled from index 0 upward, so the first empty slot ends the used part and
    		// means the key is new.
    		if (mKeyList[xF].key == null)
    		    break;
    	    if (mKeyList[xF].key.equals(key)) {
    	    	xFoundSlotNumber = xF;
    	    	break;
    	    }
    	}
    	if (xFoundSlotNumber != -1) {
    		xWaitDelay(mKeyList[xFoundSlotNumber]);
    	    mKeyList[xFoundSlotNumber].timestamp = System.currentTimeMillis();
    	} else {
    		// Reusing a slot evicts its old key, so the caller waits out that key's frame first.
    		if (mKeyList[mCurrentSlotNumber].key != null) {
                xWaitDelay(mKeyList[mCurrentSlotNumber]);
    		}
    	    mKeyList[mCurrentSlotNumber].key = key;
   	        mKeyList[mCurrentSlotNumber].timestamp = System.currentTimeMillis();
   	        // The ring index wraps: with 50 slots, slot 49 moves on to 0.
   	        mCurrentSlotNumber++;
   	        mCurrentSlotNumber %= mKeyList.length;    		
    	}
    	return key;
    }

    /**
     * Example: timestamp 5000, frame 1000 and now 5400 give a 600 ms sleep. An end time already
     * past, or an interrupt, returns at once.
     */
    private void xWaitDelay(KeyTag keyTag) {
    	final long xEndTime = keyTag.timestamp + mTimeFrame;
        long xRemainingMillis = xEndTime - System.currentTimeMillis();
        while ((xRemainingMillis > 0) && !Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(xRemainingMillis);
                break;
            } catch (InterruptedException ie) {
                // The flag is set again so the caller sees the interrupt, and the wait ends.
                Thread.currentThread().interrupt();
            }
            xRemainingMillis = xEndTime - System.currentTimeMillis();
        }
    }
}
