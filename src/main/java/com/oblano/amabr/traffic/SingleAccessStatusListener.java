/*
 * Callback that each access object calls with its status change events.
 */
package com.oblano.amabr.traffic;

import java.util.EventListener;

public interface SingleAccessStatusListener extends EventListener {
    public void statusChanged(SingleAccessStatusEvent event);
}
