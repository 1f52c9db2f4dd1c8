package com.oblano.amabr.traffic;

import javax.swing.event.EventListenerList;

/**
 * An exclusive lock shared by every caller bound to the same key. Listeners hear of waiting,
 * acquisition and release, and the last release clears the key so the controller can rebind the
 * object.
 */
public class SingleAccessObject {

    private EventListenerList mStatusListenerList = new EventListenerList();
    /**
     * Counts holders plus waiters, so a release while others wait keeps the key.
     */
    private int mRequestedUsageCount = 0;
    private Object mAcquisitionLock = new Object();
    private boolean mIsAcquiredByAnother = false;
	private String mKey = null;
	private Object mLockOnKey = new Object();

     void setKey(String newValue) {
		synchronized (mLockOnKey) {
			mKey = newValue;
		}
	}
     
    public String getKey() {
		synchronized (mLockOnKey) {
			return mKey;
		}
	}

    public void addStatusChangeListener(SingleAccessStatusListener listener) {
        synchronized (mStatusListenerList) {
			mStatusListenerList.add(SingleAccessStatusListener.class, listener);
		}
    }
    
    public void removeStatusChangeListener(SingleAccessStatusListener listener) {
        synchronized (mStatusListenerList) {
			mStatusListenerList.remove(SingleAccessStatusListener.class, listener);
		}
    }

    /**
     * Listeners run on the calling thread while this object's acquisition lock is held. The
     * listener lock is not held then, since the controller's listener takes its own lock.
     */
    private void fireStatusChanged(int status) {
        SingleAccessStatusEvent xEvent = new SingleAccessStatusEvent(this,status);
        SingleAccessStatusListener[] xListeners = null;
        synchronized (mStatusListenerList) {
            xListeners = mStatusListenerList.getListeners(SingleAccessStatusListener.class);
        }
        for (int xF = 0;xF < xListeners.length;xF++) {
            xListeners[xF].statusChanged(xEvent);
        }
    }
    
    public void waitUntilAcquisition() throws InterruptedException {
        waitUntilAcquisition(0);
    }

    /**
     * A timeoutMillis of 0 waits without limit. On timeout this returns false, and on an interrupt
     * it throws, and either way the request is taken back out of the count.
     */
    public boolean waitUntilAcquisition(long timeoutMillis) throws InterruptedException {
    	boolean xResult = false;
        final long xTimeLimit = System.currentTimeMillis() + timeoutMillis;

        synchronized (mAcquisitionLock) {
            // The request is counted before waiting, so a release made meanwhile sees this waiter
            // and fires RELEASED, not CLEARED.
            mRequestedUsageCount++;	
            fireStatusChanged(SingleAccessStatusEvent.WAITING_FOR_ACQUISITION);
            try {
                if (timeoutMillis == 0) {
                    while (mIsAcquiredByAnother) {
                        mAcquisitionLock.wait();
                    }
                    xResult = true;
                } else {
                    long xTimeoutLeft = xTimeLimit - System.currentTimeMillis();
                    while (mIsAcquiredByAnother && (xTimeoutLeft > 0)) {
                        mAcquisitionLock.wait(xTimeoutLeft);
                        xTimeoutLeft = xTimeLimit - System.currentTimeMillis();
                    }
                    xResult = !mIsAcquiredByAnother;
                }
            } catch (InterruptedException ie) {
                // An interrupted wait takes its request back too; if the holder released
                // meanwhile, this was the last request, so the key is cleared.
                mRequestedUsageCount--;
                if (mRequestedUsageCount == 0) {
                    setKey("");
                    fireStatusChanged(SingleAccessStatusEvent.CLEARED);
                }
                throw ie;
            }
            if (xResult) {
            	mIsAcquiredByAnother = true;		
            	fireStatusChanged(SingleAccessStatusEvent.ACQUIRED);
            } else {
            	mRequestedUsageCount--;
            }
        }
        return xResult;
    }

    /**
     * Example: A holds (count 1) and B waits (2). A releases, giving 1 and RELEASED, and B
     * acquires. B releases, giving 0, CLEARED and an empty key.
     */
    public void releaseAcquisition() throws InterruptedException {
        synchronized (mAcquisitionLock) {
        	mRequestedUsageCount--;
        	int xEventToFire = SingleAccessStatusEvent.RELEASED;
        	if (mRequestedUsageCount == 0) {
        		xEventToFire = SingleAccessStatusEvent.CLEARED;
                setKey("");
        	}
        	mIsAcquiredByAnother = false;
        	mAcquisitionLock.notifyAll();
	        fireStatusChanged(xEventToFire);
        }
    }
}
