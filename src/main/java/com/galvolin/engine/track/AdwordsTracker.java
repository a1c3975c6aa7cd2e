/*
 * Logs each tracking event's name and type, and logs the constructor's parameter map. For events
 * that carry an orderId it branches on the event name, and no branch sends anything further.
 */
package com.galvolin.engine.track;

import com.facebook.appevents.AppEventsLogger;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.util.Map;

public class AdwordsTracker implements Tracker {

	private final String TAG = "AdwordsTracker";
	private AppEventsLogger logger = null;

	@Override
	public void trackEvent(TrackManager.TrackEvent event) {
		Debug.i(TAG, "name = " + event.getEventName() + " ,tag = "
				+ event.getEventType());

		// An exception here is logged with its text and not rethrown.
		try {
			if (event.getParam("orderId") != null) {

				switch (event.getEventName()) {
				case "CREATE_ORDER":
					break;
				case "FINISH_ORDER":
					break;
				case "VERIFIED_ORDER":
					break;
				case "REGISTER":
				case "LOGIN":
				case "LOGIN_TP":
					break;
				default:

					break;

				}
			}

		} catch (Exception e) {
			Debug.w(TAG,"trackEvent");
			Debug.w(TAG, "track throw exception " + e.toString());
		}
	}

	/**
	 * Only logs each key and value. Nothing from the map is kept.
	 */
	public AdwordsTracker(Map<String, String> param) {

		for (String key : param.keySet()) {
			Debug.i(TAG, "param map = " + key + " , " + param.get(key));
		}
	}
}
