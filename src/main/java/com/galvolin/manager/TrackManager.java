/*
 * Declares the tracking contract as a manager lifecycle plus Tracker, along with shared event-name
 * strings and TrackEvent, a small holder of an event name and string parameters.
 */
package com.galvolin.manager;

import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.engine.track.Tracker;
import com.galvolin.utils.NotProguard;

import java.util.HashMap;
import java.util.Map;

public interface TrackManager extends ManagerLifecycle, Tracker, NotProguard {

	public static final String OPEN = "OPEN";
	public static final String CREATE_ORDER = "CREATE_ORDER";
	public static final String PAY_FAILED = "PAY_FAILED";
	public static final String UPDATE_FAILED = "UPDATE_FAILED";
	public static final String CREATE_ORDER_FAILED = "CREATE_ORDER_FAILED";
	public static final String CANCEL_PAY = "CANCEL_PAY";
	public static final String FINISH_ORDER = "FINISH_ORDER";
	public static final String VERIFIED_ORDER = "VERIFIED_ORDER";
	public static final String CHECK_FAILED = "CHECK_FAILED";
	public static final String LOGIN = "LOGIN";
	public static final String REGISTER = "REGISTER";
	public static final String LOGIN_TP = "LOGIN_TP";

	public static final class TrackEvent {

		private String eventName;

		private String eventType;

		/**
		 * Created per event, so addParam and getParam work right after construction; getParam
		 * returns null for a name never added.
		 */
		private Map<String, String> params = new HashMap<String, String>();

		public TrackEvent() {

		}

		public TrackEvent(String eventName) {
			this();
			this.eventName = eventName;
		}

		public TrackEvent addParam(String name, String value) {
			// Adding an existing name replaces its value, and returning this lets calls chain, as
			// in new TrackEvent(LOGIN).addParam("k", "v").
			params.put(name, value);
			return this;
		}

		public String getEventName() {
			return eventName;
		}

		public String getParam(String name) {
			return params.get(name);
		}

		public String getEventType() {
			return eventType;
		}

	}

}
