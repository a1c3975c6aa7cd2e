package com.galvolin.engine.track;

import java.util.Map;

/**
 * One tracker from the run config: the name before "Tracker" in its class name, and its params.
 */
public class TrackerConfig {
    private String trackerName;
    private Map<String, String> params;

    /**
     * trackerName is null when the tracker element has no "name" attribute. Params may still be
     * added after construction.
     */
    public TrackerConfig(String trackerName, Map<String, String> params) {
        this.trackerName = trackerName;
        this.params = params;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
