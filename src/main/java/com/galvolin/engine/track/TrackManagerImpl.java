/*
 * Builds the configured trackers by reflection and fans each event out to all of them. init walks
 * the config's tracker list in order, initTracker instantiates and appends each one, and
 * trackEvent calls every tracker in that same order.
 */
package com.galvolin.engine.track;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {
    /**
     * Only initTracker adds to this list, so events tracked before init reach no tracker.
     */
    private List<Tracker> trackerList = new ArrayList<Tracker>();

    @Override
    public void init(GalvolinRunConfig galvolinRunConfig) {
        for (TrackerConfig trackerConfig : galvolinRunConfig.getTrackerList()) {
            initTracker(trackerConfig);
        }
    }

    public void initTracker(TrackerConfig trackerConfig) {
        try {
            // Tracker classes are looked up by name: "<TrackerName>Tracker" in this package
            Class<?> trackerClass = Class.forName("com.galvolin.engine.track." + trackerConfig.getTrackerName() + "Tracker");
            // Each tracker class must declare a constructor taking a single Map. For example, the
            // name "FacebookAnalytics" resolves to
            // com.galvolin.engine.track.FacebookAnalyticsTracker, which has one.
            Constructor<?> con = trackerClass.getDeclaredConstructor(Map.class);
            Tracker mTracker = (Tracker) con.newInstance(trackerConfig.getParams());
            trackerList.add(mTracker);
        } catch (Exception e) {
            Debug.w("TrackManagerImpl", "initThirdPlatform");
            Debug.w(e);
            // Any lookup or construction failure becomes a RuntimeException, which stops init at
            // that tracker; trackers already added stay in the list.
            throw new RuntimeException("Cannot init this Tracker : " + trackerConfig.getTrackerName());
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void trackEvent(TrackEvent trackEvent) {
        // There is no per-tracker catch here, so an exception that a tracker lets escape stops
        // delivery to the trackers after it.
        for (Tracker tracker : trackerList) {
            tracker.trackEvent(trackEvent);
        }
    }


}
