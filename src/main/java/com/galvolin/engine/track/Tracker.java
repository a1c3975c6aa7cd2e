package com.galvolin.engine.track;

import com.galvolin.manager.TrackManager;

/**
 * Reports track events to one analytics service.
 */
public interface Tracker {
    /**
     * Param values can be null; for example, notifyPayFailed() tracks a null orderId.
     */
    void trackEvent(TrackManager.TrackEvent event);
}
