/*
 * Base for ad-network trackers. It maps generic ga_ parameter names to network keys, starting with
 * each name mapped to itself, and subclasses remap entries through setEventParam. It also finds
 * spending and retention milestones and hands each one to the abstract trackPayReached or
 * trackRetention hook.
 */
package com.galvolin.engine.track;

import com.galvolin.entity.Order;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

public abstract class AdTracker implements Tracker {
	private final String TAG = "AdTracker";

	private final String[] eventParam = { "ga_user_id", "ga_tp_name",
			"ga_revenue", "ga_content_type", "ga_content_id", "ga_currency",
			"ga_quantity", "ga_pay_way", "ga_order_id", "ga_app_id",
			"ga_channel_id", "ga_game_server_id", "ga_game_server_name",
			"ga_game_user_id", "ga_game_user_name", "ga_created_at",
			"ga_updated_at", "ga_created_date", "ga_updated_date","ga_reason","ga_price","ga_complete_registration_method", "ga_payment_info_available" };

	/**
	 * Descending order matters: reportRetentionEvent stops at the first match, so a login past
	 * several marks reports only the largest.
	 */
	private final int[] retentions = { 90, 60, 30, 15, 7, 3, 1 };
	/**
	 * Ascending spend thresholds; one payment can cross several, and each crossed one is reported.
	 */
	private double[] payReached = { 0, 100, 500, 1000, 3000, 5000, 10000, 30000 };
	
	protected final String EVENT_PURCHASE_FAILED = "ga_purchase_failed";
	
	/**
	 * Example: paySum 80, amount 50 gives true only for 100. The first check lets a total whose
	 * integer part is 0 report the 0 mark, which the strict paySum < reached test would refuse.
	 */
	private boolean needReportPayReached(double reached, double paySum,
			double amount) {
		if ((int) paySum == 0 && paySum + amount >= reached)
			return true;

		return paySum < reached && paySum + amount >= reached ? true : false;
	}

	private boolean needReportRetention(int day, int createdAt,
			int lastLoginAt, int loginAt) {

		// Times are in seconds, so day 7 is createdAt + 604800.
		int retention = createdAt + day * 60 * 60 * 24;

		// The previous login must fall before the mark and this one strictly after, so later
		// logins past an already crossed mark report nothing.
		return lastLoginAt < retention && loginAt > retention ? true : false;
	}

	protected Map<String, String> eventParamMap = null;

	public String getEventParam(String key) {

		return eventParamMap.get(key);
	}

	protected String getPayReachedTag(double payReached) {

		return "ga_payment_reached_" + (int) payReached;
	}

	protected String getRetentionTag(int retention) {

		return "ga_retention_" + retention;
	}

	/**
	 * Gives each name in eventParam an identity mapping, so getEventParam returns the ga_ name
	 * unless a subclass remaps it after super().
	 */
	public AdTracker(Map<String, String> param) {

		eventParamMap = new HashMap<String, String>();
		
		for(String event : eventParam) {
			
			setEventParam(event, event);
		}
	}

	abstract void trackPayReached(double reached, Order order);

	protected void reportPayReachedEvent(Order order) {
		try {
			
			// Thresholds are tested one by one: paySum 0 and amount 600 report 0, 100 and 500.
			for (double reached : payReached) {

				Debug.i(TAG, "reached = " + reached + " paysum = "
						+ order.getPaySum() + " amount = " + order.getAmount()
						+ " report = "
						+ needReportPayReached(reached, order.getPaySum(), order.getAmount()));
				
				if (needReportPayReached(reached, order.getPaySum(), order
						.getAmount())) {
					trackPayReached(reached, order);
				}
			}

		} catch (Exception e) {
			
			Debug.w(TAG, "reportPayReachedEvent");
			Debug.w(e);
		}
	}

	abstract void trackRetention(int retention, TrackManager.TrackEvent event);

	protected void reportRetentionEvent(TrackManager.TrackEvent event) {

		try {
			// A missing or non-numeric value makes Integer.valueOf throw; the catch logs it and no
			// retention event is sent.
			int createdAt = Integer.valueOf(event.getParam("createAt"));
			int lastLoginAt = Integer.valueOf(event.getParam("lastLoginAt"));
			int loginAt = Integer.valueOf(event.getParam("loginAt"));

			for (int retention : retentions) {

				Debug.i(TAG, "retention = " + retention + " createAt = "
						+ createdAt + " lastLoginAt = " + lastLoginAt
						+ "loginAt = " + loginAt + " retention = "
						+ needReportRetention(retention, createdAt, lastLoginAt,
								loginAt));

				if (needReportRetention(retention, createdAt, lastLoginAt,
						loginAt)) {

					trackRetention(retention, event);
					break;
				}
			}

		} catch (Exception e) {
			Debug.w(TAG, "reportRetentionEvent");
			Debug.w(e);
		}
	}

	/**
	 * Returns the label's previous value, or null if it had none.
	 */
	public String setEventParam(String label, String value) {
	
		return eventParamMap.put(label, value);
	}

	@Override
	public void trackEvent(TrackManager.TrackEvent event) {

	}
}
