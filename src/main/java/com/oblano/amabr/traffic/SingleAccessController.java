package com.oblano.amabr.traffic;

/**
 * Hands out one SingleAccessObject per key from a fixed pool, so callers with the same key share
 * an object and different keys get different ones. An object can be rebound once it reports
 * CLEARED.
 */
public class SingleAccessController implements SingleAccessStatusListener {
    private String mName                = null;
    private SingleAccessObject[] mObjectList = null;
    private SingleAccessObject mAvailableObject = null;
    public static final long WAIT_FOREVER = 0;

    @SuppressWarnings("unused")
    private SingleAccessController() {
        //never use this
    }
    
    /**
     * With a size of zero there is nothing to hand out, so every call waits until its timeout, or
     * forever with WAIT_FOREVER.
     */
    public SingleAccessController(String name,int size) {
        mName = name;
        mObjectList = new SingleAccessObject[size];
        for (int xF = 0;xF < size;xF++) {
            mObjectList[xF] = new SingleAccessObject(); 
            mObjectList[xF].addStatusChangeListener(this);
        }
    }

    public String getName() { return mName; };

    public void addStatusChangeListener(SingleAccessStatusListener listener) {
        synchronized (mObjectList) {
            for (int xF = 0;xF < mObjectList.length;xF++) {
                mObjectList[xF].addStatusChangeListener(listener);
            }
        }
    }
    
    public void removeStatusChangeListener(SingleAccessStatusListener listener) {
        synchronized (mObjectList) {
            for (int xF = 0;xF < mObjectList.length;xF++) {
                mObjectList[xF].removeStatusChangeListener(listener);
            }
        }
    }

    public SingleAccessObject getSingleAccessObject(String key) throws InterruptedException,IllegalArgumentException {
        return getSingleAccessObject(key,WAIT_FOREVER);
    }

    /**
     * Returns the object already bound to key, else binds a free one, else waits for one to be
     * cleared. Returns null if timeoutMillis (0 means forever) runs out first. Binding the key
     * does not acquire the object.
     */
    public SingleAccessObject getSingleAccessObject(String key,long timeoutMillis) throws InterruptedException,IllegalArgumentException {
        SingleAccessObject xResult = null;
    	final long xStartingTime = System.currentTimeMillis();

        if ((key == null) || "".equals(key)) {
        	throw new IllegalArgumentException("The 'key' can neither be null nor empty.");
        } else if (timeoutMillis < 0) {   
        	throw new IllegalArgumentException("Timeout value cannot be negative.");
	    } else {      
	        synchronized (mObjectList) {
	            SingleAccessObject xFreeObject = null;
	            for (int xF = 0;xF < mObjectList.length;xF++) {
	                String xAux = mObjectList[xF].getKey();
	                // A null key means the object was never used, and an empty key means
	                // releaseAcquisition cleared it.
	                if ((xAux == null) || "".equals(xAux)) {
		                if (xFreeObject == null) {
		                    xFreeObject = mObjectList[xF];
		                }
	                } else if (xAux.equals(key)) {
	                    xResult = mObjectList[xF];
	                    break;
	                }
	            }
	            if (xResult == null) {
	                if (xFreeObject == null) {
	                      //Wait until some one leaves the control or until timeoutMillis has passed.
	                	if (timeoutMillis == WAIT_FOREVER) {
	                        while (mAvailableObject == null) {
	                            // Several waiters may wake for one cleared object. The first one
	                            // takes it and resets the field, so the others wait again.
	                            mObjectList.wait();
	                        }
	                    } else {                        	
	                        // Time spent before taking the lock counts against the timeout.
	                        long xTimeLeft = timeoutMillis - (System.currentTimeMillis()-xStartingTime);
	                        final long xTimeLimit = System.currentTimeMillis() + xTimeLeft;
	                        while ((mAvailableObject == null) && (xTimeLeft > 0)){
	                        	mObjectList.wait(xTimeLeft);                        
	                        	// The time is recomputed after each wake-up because notifyAll also
	                        	// wakes threads that then find nothing available.
	                        	xTimeLeft = xTimeLimit - System.currentTimeMillis();
	                        }  
	                    }
	                    // Another waiter may have bound this key meanwhile, so the list is scanned again.
	                    for (int xF = 0;(xResult == null) && (xF < mObjectList.length);xF++) {
	                        if (key.equals(mObjectList[xF].getKey())) {
	                            xResult = mObjectList[xF];
	                        }
	                    }
	                    // The field is still null here only when the timeout expired.
	                    if ((xResult == null) && (mAvailableObject != null)) {
		                    xResult = mAvailableObject;
		                    mAvailableObject = null;
		                    xResult.setKey(key);
		                }
	                } else {
	                    xResult = xFreeObject;
	                    xResult.setKey(key);
	                    // The free object is now in use, so it must not be handed to a waiter.
	                    if (mAvailableObject == xFreeObject) {
	                        mAvailableObject = null;
	                    }
	                }
	                // Objects cleared together leave only the latest in the field, so once it is
	                // taken another cleared object goes back in it for the next waiter.
	                for (int xF = 0;(mAvailableObject == null) && (xF < mObjectList.length);xF++) {
	                    if ("".equals(mObjectList[xF].getKey())) {
	                        mAvailableObject = mObjectList[xF];
	                    }
	                }
	            }
	            return xResult;
	        }
	    }
    }

    public void statusChanged(SingleAccessStatusEvent event) {
        synchronized (mObjectList) {
            // A scan may have bound the object again before this report came; then it is not free.
            if ((event.getStatus() == SingleAccessStatusEvent.CLEARED) && "".equals(((SingleAccessObject) event.getSource()).getKey())) {
                // Only one cleared object is remembered. It is taken by the next waiter or reset by a
                // scan that picks it, and another cleared one then takes its place.
                mAvailableObject = (SingleAccessObject) event.getSource();
                mObjectList.notifyAll();
            }
        }
    }
}
