/*
 * Reports a status change of its source to listeners as one of four codes. The constructor throws
 * on any other code, so each event built here has a known status and a matching name.
 */
package com.oblano.amabr.traffic;

import java.util.EventObject;

public class SingleAccessStatusEvent extends EventObject {
	private static final long serialVersionUID = 4363591450344069199L;

	public static final int WAITING_FOR_ACQUISITION = 1;

    public static final int ACQUIRED = 2;

    /**
     * Used when a holder releases while other requests remain, so the key stays bound.
     */
    public static final int RELEASED = 3;
    
    /**
     * Used when the last request is gone and the source's key has been reset to empty.
     */
    public static final int CLEARED = 4;

    private int mStatus = 0;
    
    public SingleAccessStatusEvent(Object source,int status) throws IllegalArgumentException {
        super(source);
        if (isValidStatus(status)) {
            mStatus = status;
        } else {
            throw new IllegalArgumentException(new StringBuffer("Unknown status: ").append(status).append(".").toString());
        }
    }

    public int getStatus() { return mStatus; };

    public String getStatusName() {
        String xResult = null;
        
        switch (getStatus()) {
        case WAITING_FOR_ACQUISITION: xResult = "Waiting For Acquisition";
                                      break;
        case ACQUIRED: xResult = "Acquired";
                       break;
        case RELEASED: xResult = "Released (key kept)";
                       break;
        case CLEARED: xResult = "Released (key cleared)";
                      break;
        default: xResult = "Unknown";
                 break;    
        }
        return xResult;
    }

    /**
     * Only the four codes above pass.
     */
    private boolean isValidStatus(int status) {
        return ((status == WAITING_FOR_ACQUISITION) || 
                (status == ACQUIRED) ||
                (status == RELEASED) ||
                (status == CLEARED));
    }
}
