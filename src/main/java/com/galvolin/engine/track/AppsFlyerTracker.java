/*
 * Sends SDK events to AppsFlyer for registration, login, order creation, payment failures and
 * finished purchases. The payload keys go through getEventParam, so the names remapped in the
 * constructor appear as af_ keys and the rest keep their ga_ names. Order data comes from the
 * order store, looked up by the event's orderId, plus the active user session. After a login,
 * reportRetentionEvent may add a retention event, and after a finished purchase
 * reportPayReachedEvent may add spending-threshold events, both through the overridden hooks.
 * Every exception is caught in trackEvent and logged.
 */
package com.galvolin.engine.track;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker extends AdTracker {

	private final String TAG = "AppsFlyerTracker";

	/**
	 * Logs the event name and then every key/value pair. All callers here pass true, so it always
	 * logs.
	 */
	private void debug(boolean debug, Map<String, Object> eventValue,
			String eventName) {
		if (debug) {

			Debug.i(TAG, "event = " + eventName + " is active");
			for (Map.Entry<String, Object> value : eventValue.entrySet()) {
				Debug.i(TAG, "key = " + value.getKey() + ", value = "
						+ value.getValue());
			}

			Debug.i(TAG, "event = " + eventName + " finish");
		}
	}

	/**
	 * Fills eventValue with the same order and user fields as CREATE_ORDER, plus the given reason
	 * code, and sends it as EVENT_PURCHASE_FAILED. A null order or a missing active user throws
	 * here, which reaches trackEvent's catch, so nothing is sent.
	 */
	private void reportPayFailed(Map<String, Object> eventValue, Order order,
			int reason) {

		eventValue.put(
				getEventParam("ga_user_id"),
				GalvolinController.getInstance().getUserSession()
						.getActiveUser().getUserId());
		eventValue.put(
				getEventParam("ga_tp_name"),
				GalvolinController.getInstance().getUserSession()
						.getActiveUser().getThirdPlatformName());
		// ga_price is remapped to af_price in the constructor, so the order amount goes out under
		// that key.
		eventValue.put(getEventParam("ga_price"), order.getAmount());
		eventValue.put(getEventParam("ga_content_type"), order.getProductName());
		eventValue.put(getEventParam("ga_content_id"), order.getProductId());
		eventValue.put(getEventParam("ga_currency"), order.getCurrency());
		eventValue.put(getEventParam("ga_quantity"), order.getCount());
		eventValue.put(getEventParam("ga_payment_info_available"), true);
		eventValue.put(getEventParam("ga_pay_way"), order.getPayWay());
		eventValue.put(getEventParam("ga_order_id"), order.getOrderId());
		eventValue.put(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
		eventValue.put(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());
		eventValue.put(getEventParam("ga_game_server_id"), order.getServerId());
		eventValue.put(getEventParam("ga_game_server_name"),
				order.getServerName());
		eventValue.put(getEventParam("ga_game_user_id"), order.getGameUserId());
		eventValue.put(getEventParam("ga_game_user_name"),
				order.getGameUsername());
		eventValue.put(getEventParam("ga_created_at"), order.getCreatedAt());
		eventValue.put(getEventParam("ga_created_date"), order.getCreatedDate());
		eventValue.put(getEventParam("ga_updated_at"), order.getUpdatedAt());
		eventValue.put(getEventParam("ga_updated_date"), order.getUpdatedDate());
		eventValue.put(getEventParam("ga_reason"), reason);
		// The map is sent before it is logged, so the log shows exactly the payload that was
		// passed.
		AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), EVENT_PURCHASE_FAILED, eventValue);
		debug(true, eventValue, EVENT_PURCHASE_FAILED);
	}

	@Override
	public void trackEvent(TrackManager.TrackEvent event) {
		Debug.i(TAG, "name = " + event.getEventName() + " ,tag = "
				+ event.getEventType());

		try {

			// One payload map per call. Each case fills it only with its own keys.
			Map<String, Object> eventValue = new HashMap<String, Object>();
			Order order = null;
			// The order is looked up only when orderId is present. Otherwise it stays null, and
			// the cases that read it throw into the catch below and send nothing.
			if (event.getParam("orderId") != null) {

				order = OrderStoreHolder.getStore().getOrder(event.getParam("orderId"));
			}
			
			switch (event.getEventName()) {
			case "REGISTER":

				// Locals declared in this case stay in scope for the whole switch. Later cases
				// reuse them, assigning them before they read them.
				String tpName = null;
				String event_name = null;
				
				if(event.getParam("tpName") == null) {
					
					// With no tpName the registration is attributed to "GaveGame". The same name
					// goes into ga_tp_name and the af_registration_method key.
					tpName = "GaveGame";
				}else {
					
					tpName = event.getParam("tpName");
				}
				
				eventValue.put(getEventParam("ga_user_id"),
						event.getParam("userId"));
				eventValue.put(getEventParam("ga_tp_name"),
						tpName);
				eventValue.put(getEventParam("ga_complete_registration_method"), tpName);
				event_name = "af_complete_registration";
				AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), "af_complete_registration", eventValue);
				
				debug(true, eventValue, event_name);
				break;
			case "LOGIN":
				
				if(event.getParam("tpName") == null) {
					
					tpName = "GaveGame";
					
				}else {
					
					tpName = event.getParam("tpName");
				}
				
				// The customer user id is set before af_login is sent, so the event carries the
				// logged-in user.
				AppsFlyerLib.getInstance().setCustomerUserId(event.getParam("userId"));
				eventValue.put(getEventParam("ga_user_id"),
						event.getParam("userId"));
				eventValue.put(getEventParam("ga_tp_name"),
						tpName);
				event_name = "af_login";
				AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), "af_login", eventValue);

				// Reads the createAt, lastLoginAt and loginAt params. At most one ga_retention_
				// event follows the af_login event.
				reportRetentionEvent(event);
				debug(true, eventValue, event_name);
				break;
				
			case "LOGIN_TP":
				
				// Unlike LOGIN, tpName gets no default here and may go out as null. The retention
				// event still defaults it inside trackRetention.
				AppsFlyerLib.getInstance().setCustomerUserId(event.getParam("userId"));
				eventValue.put(getEventParam("ga_user_id"),
						event.getParam("userId"));
				eventValue.put(getEventParam("ga_tp_name"),
						event.getParam("tpName"));

				AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), "af_login", eventValue);
				debug(true, eventValue, "af_login");
				reportRetentionEvent(event);
				break;
			// Builds the af_initiated_checkout payload from the stored order, using the amount as
			// af_price. User id and platform name come from the active session, not from the
			// event.
			case "CREATE_ORDER":
				
				eventValue.put(
						getEventParam("ga_user_id"),
						GalvolinController.getInstance().getUserSession()
								.getActiveUser().getUserId());
				eventValue.put(
						getEventParam("ga_tp_name"),
						GalvolinController.getInstance().getUserSession()
								.getActiveUser().getThirdPlatformName());
				eventValue.put(getEventParam("ga_price"), order.getAmount());
				eventValue.put(getEventParam("ga_content_type"), order.getProductName());
				eventValue.put(getEventParam("ga_content_id"), order.getProductId());
				eventValue.put(getEventParam("ga_currency"), order.getCurrency());
				eventValue.put(getEventParam("ga_quantity"),order.getCount());
				eventValue.put(getEventParam("ga_payment_info_available"), true);
				eventValue.put(getEventParam("ga_pay_way"), order.getPayWay());
				eventValue.put(getEventParam("ga_order_id"), order.getOrderId());
				eventValue.put(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
				eventValue.put(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());
				eventValue.put(getEventParam("ga_game_server_id"), order.getServerId());
				eventValue.put(getEventParam("ga_game_server_name"), order.getServerName());
				eventValue.put(getEventParam("ga_game_user_id"), order.getGameUserId());
				eventValue.put(getEventParam("ga_game_user_name"), order.getGameUsername());
				eventValue.put(getEventParam("ga_created_at"), order.getCreatedAt());
				eventValue.put(getEventParam("ga_created_date"), order.getCreatedDate());
				eventValue.put(getEventParam("ga_updated_at"), order.getUpdatedAt());
				eventValue.put(getEventParam("ga_updated_date"), order.getUpdatedDate());
				AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), "af_initiated_checkout", eventValue);
				event_name = "af_initiated_checkout";

				debug(true, eventValue, event_name);
				break;
				
			// The product and game fields come from the event's own ga_ params, not from a stored
			// order. The ga_revenue param is sent under the af_price key.
			case "CREATE_ORDER_FAILED":

				eventValue.put(
						getEventParam("ga_user_id"),
						GalvolinController.getInstance().getUserSession()
								.getActiveUser().getUserId());
				eventValue.put(
						getEventParam("ga_tp_name"),
						GalvolinController.getInstance().getUserSession()
								.getActiveUser().getThirdPlatformName());
				
				eventValue.put(getEventParam("ga_price"), event.getParam("ga_revenue"));
				eventValue.put(getEventParam("ga_content_type"), event.getParam("ga_content_type"));
				eventValue.put(getEventParam("ga_content_id"), event.getParam("ga_content_id"));
				eventValue.put(getEventParam("ga_currency"), event.getParam("ga_currency"));
				eventValue.put(getEventParam("ga_quantity"), event.getParam("ga_quantity"));
				eventValue.put(getEventParam("ga_payment_info_available"), true);

				eventValue.put(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
				eventValue.put(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());
				
				eventValue.put(getEventParam("ga_game_server_id"), event.getParam("ga_game_server_id"));
				eventValue.put(getEventParam("ga_game_server_name"), event.getParam("ga_game_server_name"));
				eventValue.put(getEventParam("ga_game_user_id"), event.getParam("ga_game_user_id"));
				eventValue.put(getEventParam("ga_game_user_name"), event.getParam("ga_game_user_name"));
				// Uses Order.CREATE_ORDER_FAILED as the reason, so receivers can tell this failure
				// apart from payment failures sent under the same event name.
				eventValue.put(getEventParam("ga_reason"), Order.CREATE_ORDER_FAILED);
				event_name = EVENT_PURCHASE_FAILED;
				AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), event_name, eventValue);

				debug(true, eventValue, event_name);
				break;
				
			// The four failure cases here and below differ only in the reason code passed to
			// reportPayFailed.
			case "CANCEL_PAY":
				
				reportPayFailed(eventValue, order, Order.PAY_CANCEL);
				break;
				
			case "PAY_FAILED":

				reportPayFailed(eventValue, order, Order.PAY_FAILED);
				break;
				
			// Same fields as CREATE_ORDER, except the amount goes under ga_revenue (af_revenue)
			// instead of ga_price.
			case "FINISH_ORDER":
				eventValue.put(
						getEventParam("ga_user_id"),
						GalvolinController.getInstance().getUserSession()
								.getActiveUser().getUserId());
				eventValue.put(
						getEventParam("ga_tp_name"),
						GalvolinController.getInstance().getUserSession()
								.getActiveUser().getThirdPlatformName());
				eventValue.put(getEventParam("ga_revenue"), order.getAmount());
				eventValue.put(getEventParam("ga_content_type"), order.getProductName());
				eventValue.put(getEventParam("ga_content_id"), order.getProductId());
				eventValue.put(getEventParam("ga_currency"), order.getCurrency());
				eventValue.put(getEventParam("ga_quantity"),order.getCount());
				eventValue.put(getEventParam("ga_payment_info_available"), true);
				eventValue.put(getEventParam("ga_pay_way"), order.getPayWay());
				eventValue.put(getEventParam("ga_order_id"), order.getOrderId());
				eventValue.put(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
				eventValue.put(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());
				eventValue.put(getEventParam("ga_game_server_id"), order.getServerId());
				eventValue.put(getEventParam("ga_game_server_name"), order.getServerName());
				eventValue.put(getEventParam("ga_game_user_id"), order.getGameUserId());
				eventValue.put(getEventParam("ga_game_user_name"), order.getGameUsername());
				eventValue.put(getEventParam("ga_created_at"), order.getCreatedAt());
				eventValue.put(getEventParam("ga_created_date"), order.getCreatedDate());
				eventValue.put(getEventParam("ga_updated_at"), order.getUpdatedAt());
				eventValue.put(getEventParam("ga_updated_date"), order.getUpdatedDate());
				
				
				AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), "af_purchase", eventValue);
				event_name = "af_purchase";

				debug(true, eventValue, event_name);
				
				// Called after af_purchase, using the order's paySum (total before this payment)
				// and amount. Example: paySum 900 and amount 200 also sends
				// ga_payment_reached_1000.
				reportPayReachedEvent(order);

				break;
				
			// VERIFIED_ORDER and any unlisted name send nothing.
			case "VERIFIED_ORDER":

				 
				break;
				
			case "UPDATE_FAILED":
				reportPayFailed(eventValue, order, Order.UPDATE_FAILED);
				break;
				
			case "CHECK_FAILED":
				reportPayFailed(eventValue, order, Order.CHECK_FAILED);
				break;
				

			default:

				break;
			}

		} catch (Exception e) {

			Debug.w(TAG, "trackEvent throw exception ");
			Debug.w(e);
		}
	}

	public AppsFlyerTracker(Map<String,String> param) {
		
		// super builds the identity map first. The calls below then overwrite the nine entries
		// that take af_ names; the other ga_ names stay as they are.
		super(param);

		for (String key : param.keySet()) {
			Debug.i(TAG, "param map " + key + " , " + param.get(key));
		}

		setEventParam("ga_price", "af_price");
		setEventParam("ga_revenue", "af_revenue");
		setEventParam("ga_content_type", "af_content_type");
		setEventParam("ga_content_id", "af_content_id");
		setEventParam("ga_currency", "af_currency");
		setEventParam("ga_quantity", "af_quantity");
		setEventParam("ga_order_id", "af_order_id");
		setEventParam("ga_payment_info_available", "af_payment_info_available");
		setEventParam("ga_complete_registration_method", "af_registration_method");

		// Starts AppsFlyer with the param map's "devKey" entry. The controller's application
		// context must be an Application, or this cast throws from the constructor.
		AppsFlyerLib.getInstance().startTracking(
				(Application) GalvolinController.getInstance()
						.getApplicationContext(), param.get("devKey"));
	}

	@Override
	void trackPayReached(double reached, Order order) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		
		eventValue.put("ga_user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
		eventValue.put("ga_tp_name", GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());
		AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getApplicationContext(), getPayReachedTag(reached), eventValue);
		debug(true, eventValue, getPayReachedTag(reached));
	}

	@Override
	void trackRetention(int retention, TrackManager.TrackEvent event) {
		String tpName = null;
		
		if(event.getParam("tpName") == null) {
			
			tpName = "GaveGame";
		}else {
			
			tpName = event.getParam("tpName");
		}
		
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("ga_user_id", event.getParam("userId"));
		eventValue.put("ga_tp_name", tpName);
		
		// Uses getContext() where the other sends use getApplicationContext().
		AppsFlyerLib.getInstance().trackEvent(GalvolinController.getInstance().getContext(), getRetentionTag(retention), eventValue);
		debug(true, eventValue,getRetentionTag(retention));
	}
}
