/*
 * Turns the engine's generic tracking events into Facebook App Events calls. The constructor maps
 * the engine's "ga_" parameter keys to Facebook parameter names through setEventParam, turns on
 * SDK debug logging for app events and creates one AppEventsLogger. trackEvent then switches on
 * the event name and fills a Bundle from the stored Order, the active user session or the event's
 * own parameters before logging it. The four payment failure events share reportPayFailed and
 * differ only in the reason code. trackPayReached and trackRetention override AdTracker hooks and
 * log a tag taken from getPayReachedTag or getRetentionTag, with the user's id and platform name
 * attached.
 */
package com.galvolin.engine.track;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * setEventParam and getEventParam are inherited, so the key mapping built in the constructor lives
 * in AdTracker's state and is read back by every bundle-filling step below.
 */
public class FacebookAnalyticsTracker extends AdTracker {
    private final String TAG = "FacebookAnalytics";
    /**
     * Every logging path dereferences this logger, so it must be assigned before any event
     * arrives; the constructor does that.
     */
    private AppEventsLogger logger = null;

    public FacebookAnalyticsTracker(Map<String, String> params) {
        super(params);
        // The map is the tracker's configuration parameters, which TrackManagerImpl.initTracker
        // passes in from trackerConfig.getParams(); only keys and values are logged here.
        for (String key : params.keySet()) {
            Debug.i(TAG, "param map = " + key + " , " + params.get(key));
        }
        //将统一的参数和平台的参数进行对应
        setEventParam("ga_price", "af_price");
        // Revenue maps to Facebook's value-to-sum key while price maps to "af_price". As a result
        // CREATE_ORDER and the failure events report the amount as a price, and FINISH_ORDER
        // reports it as revenue.
        setEventParam("ga_revenue", AppEventsConstants.EVENT_PARAM_VALUE_TO_SUM);
        setEventParam("ga_content_type", "fb_content_type");
        setEventParam("ga_content_id", "fb_content_id");
        setEventParam("ga_currency", AppEventsConstants.EVENT_PARAM_CURRENCY);
        setEventParam("ga_quantity", AppEventsConstants.EVENT_PARAM_NUM_ITEMS);
        setEventParam("ga_order_id", "fb_order_id");
        setEventParam("ga_payment_info_available", AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE);
        setEventParam("ga_complete_registration_method", AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD);

        // These are static SDK settings, so they are applied again each time a tracker is
        // constructed and affect every logger in the process.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The field initializer has already set logger to null, so this always creates a logger.
        // It binds to whatever context GalvolinController reports as active at construction time,
        // so a context must be active before trackers are built.
        if (logger == null) {
            logger = AppEventsLogger.newLogger(GalvolinController.getInstance().getActiveContext());
        }
    }

    /**
     * Dumps every bundle entry between an "is active" line and a "finish." line; all call sites in
     * this class pass true.
     */
    private void debug(boolean debug, Bundle bundle, String eventName) {
        if (debug) {
            Debug.i(TAG, "event = " + eventName + " is active");
            for (String key : bundle.keySet()) {
                Debug.i(TAG, "key = " + key + ", value = " + bundle.get(key));
            }
            Debug.i(TAG, "event = " + eventName + " finish.");
        }
    }

    @Override
    public void trackEvent(TrackManager.TrackEvent trackEvent) {

        Debug.i(TAG, "name = " + trackEvent.getEventName() + " ,tag = " + trackEvent.getEventType());
        // The order-based cases need an "orderId" parameter. Without one, order stays null, the
        // case throws, and the catch below logs the exception instead of an event. Catching here
        // also keeps TrackManagerImpl's loop going to the next tracker.
        try {
            Bundle bundle = new Bundle();
            Order order = null;
            if (trackEvent.getParam("orderId") != null) {
                order = OrderStoreHolder.getStore().getOrder(trackEvent.getParam("orderId"));
            }

            String eventName ;
            String showName ;
            // Names not listed here, and VERIFIED_ORDER, fall through without logging anything.
            switch (trackEvent.getEventName()) {
                case "CREATE_ORDER":
                    bundle.putString(getEventParam("ga_user_id"), GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                    bundle.putString(getEventParam("ga_tp_name"), GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());
                    bundle.putString(getEventParam("ga_price"), order.getAmount() + "");
                    bundle.putString(getEventParam("ga_content_type"), order.getProductName());
                    bundle.putString(getEventParam("ga_content_id"), order.getProductId());
                    bundle.putString(getEventParam("ga_currency"), order.getCurrency());
                    bundle.putInt(getEventParam("ga_quantity"), order.getCount());
                    bundle.putInt(getEventParam("ga_payment_info_available"), 1);
                    bundle.putString(getEventParam("ga_pay_way"), order.getPayWay());

                    bundle.putString(getEventParam("ga_order_id"), order.getOrderId());
                    bundle.putString(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
                    bundle.putString(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());

                    bundle.putString(getEventParam("ga_game_server_id"), order.getServerId());
                    bundle.putString(getEventParam("ga_game_server_name"), order.getServerName());
                    bundle.putString(getEventParam("ga_game_user_id"), order.getGameUserId());
                    bundle.putString(getEventParam("ga_game_user_name"), order.getGameUsername());
                    bundle.putInt(getEventParam("ga_created_at"), order.getCreatedAt());
                    bundle.putString(getEventParam("ga_created_date"), order.getCreatedDate());
                    bundle.putInt(getEventParam("ga_updated_at"), order.getUpdatedAt());
                    bundle.putString(getEventParam("ga_updated_date"), order.getUpdatedDate());
                    // The amount is passed both as the event's value to sum and, stringified by
                    // the concatenation above, as the price entry in the bundle.
                    logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, order.getAmount(), bundle);
                    debug(true, bundle, "fb_mobile_initiated_checkout");
                    break;
                case "FINISH_ORDER":
                    bundle.putString(getEventParam("ga_user_id"), GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                    bundle.putString(getEventParam("ga_tp_name"), GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());
                    bundle.putString(getEventParam("ga_revenue"), order.getAmount() + "");
                    bundle.putString(getEventParam("ga_content_type"), order.getProductName());
                    bundle.putString(getEventParam("ga_content_id"), order.getProductId());
                    bundle.putString(getEventParam("ga_currency"), order.getCurrency());
                    bundle.putInt(getEventParam("ga_quantity"), order.getCount());
                    bundle.putInt(getEventParam("ga_payment_info_available"), 1);
                    bundle.putString(getEventParam("ga_pay_way"), order.getPayWay());

                    bundle.putString(getEventParam("ga_order_id"), order.getOrderId());
                    bundle.putString(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
                    bundle.putString(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());

                    bundle.putString(getEventParam("ga_game_server_id"), order.getServerId());
                    bundle.putString(getEventParam("ga_game_server_name"), order.getServerName());
                    bundle.putString(getEventParam("ga_game_user_id"), order.getGameUserId());
                    bundle.putString(getEventParam("ga_game_user_name"), order.getGameUsername());
                    bundle.putInt(getEventParam("ga_created_at"), order.getCreatedAt());
                    bundle.putString(getEventParam("ga_created_date"), order.getCreatedDate());
                    bundle.putInt(getEventParam("ga_updated_at"), order.getUpdatedAt());
                    bundle.putString(getEventParam("ga_updated_date"), order.getUpdatedDate());
                    // logPurchase takes a BigDecimal and a Currency. Currency.getInstance throws
                    // IllegalArgumentException for a code that is not ISO 4217, which sends
                    // control to the catch and skips reportPayReachedEvent below.
                    logger.logPurchase(new BigDecimal(order.getAmount()), Currency.getInstance(order.getCurrency()), bundle);
                    debug(true, bundle, "fb_mobile_purchase");

                    // This runs only after the purchase has been logged without an exception.
                    reportPayReachedEvent(order);
                    break;
                case "VERIFIED_ORDER":
                    break;
                case "CREATE_ORDER_FAILED":
                    // No stored order exists when creation fails, so every value comes from the
                    // event's own "ga_" parameters. The event's "ga_revenue" value goes under the
                    // price key, and quantity is put as a string here rather than an int.
                    showName = "ga_purchase_failed";
                    bundle.putString(getEventParam("ga_user_id"), GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
                    bundle.putString(getEventParam("ga_tp_name"), GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());
                    bundle.putString(getEventParam("ga_price"), trackEvent.getParam("ga_revenue"));
                    bundle.putString(getEventParam("ga_content_type"), trackEvent.getParam("ga_content_type"));
                    bundle.putString(getEventParam("ga_content_id"), trackEvent.getParam("ga_content_id"));
                    bundle.putString(getEventParam("ga_currency"), trackEvent.getParam("ga_currency"));
                    bundle.putString(getEventParam("ga_quantity"), trackEvent.getParam("ga_quantity"));
                    bundle.putInt(getEventParam("ga_payment_info_available"), 1);
                    bundle.putString(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
                    bundle.putString(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());
                    bundle.putString(getEventParam("ga_game_server_id"), trackEvent.getParam("ga_game_server_id"));
                    bundle.putString(getEventParam("ga_game_server_name"), trackEvent.getParam("ga_game_server_name"));
                    bundle.putString(getEventParam("ga_game_user_id"), trackEvent.getParam("ga_game_user_id"));
                    bundle.putString(getEventParam("ga_game_user_name"), trackEvent.getParam("ga_game_user_name"));
                    // The reason code is what separates this from the pay failures, since all of
                    // them are logged under the same "ga_purchase_failed" name.
                    bundle.putInt(getEventParam("ga_reason"), Order.CREATE_ORDER_FAILED);
                    logger.logEvent(showName, bundle);
                    debug(true, bundle, showName);
                    break;
                case "CANCEL_PAY":
                    // CANCEL_PAY, PAY_FAILED, UPDATE_FAILED and CHECK_FAILED share the bundle
                    // built in reportPayFailed; only the Order reason constant passed differs.
                    reportPayFailed(bundle, order, Order.PAY_CANCEL);
                    break;
                case "PAY_FAILED":
                    reportPayFailed(bundle, order, Order.PAY_FAILED);
                    break;

                case "UPDATE_FAILED":
                    reportPayFailed(bundle, order, Order.UPDATE_FAILED);
                    break;
                case "CHECK_FAILED":
                    reportPayFailed(bundle, order, Order.CHECK_FAILED);
                    break;
                case "REGISTER":
                    // When the event carries no tpName, "GaveGame" is used both as the platform
                    // name and as the registration method.
                    String tpName = "GaveGame";
                    if (trackEvent.getParam("tpName") != null)
                        tpName = trackEvent.getParam("tpName");
                    // These two keys are put literally rather than through getEventParam, unlike
                    // the matching entries in the other cases.
                    bundle.putString("ga_user_id", trackEvent.getParam("userId"));
                    bundle.putString("ga_tp_name", tpName);
                    bundle.putString(getEventParam("ga_complete_registration_method"), tpName);
                    // AppEventsLogger.setUserID is static, so this id is attached to later app
                    // events from any logger, not just this one.
                    AppEventsLogger.setUserID(trackEvent.getParam("userId"));
                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
                    eventName = AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION;
                    debug(true, bundle, eventName);
                    break;
                case "LOGIN_TP":
                    // Unlike LOGIN, tpName is not given a default here, so a missing tpName is put
                    // into the bundle as null.
                    AppEventsLogger.setUserID(trackEvent.getParam("userId"));
                    bundle.putString(getEventParam("ga_user_id"), trackEvent.getParam("userId"));
                    bundle.putString(getEventParam("ga_tp_name"), trackEvent.getParam("tpName"));
                    logger.logEvent("ga_login", bundle);
                    debug(true, bundle, "ga_login");


                    // Called after the login event is logged, so a failure before this point also
                    // skips the retention report.
                    reportRetentionEvent(trackEvent);
                    break;
                case "LOGIN":
                    String loginTpName = "GaveGame";
                    if (trackEvent.getParam("tpName") != null)
                        loginTpName = trackEvent.getParam("tpName");
                    AppEventsLogger.setUserID(trackEvent.getParam("userId"));
                    bundle.putString(getEventParam("ga_user_id"), trackEvent.getParam("userId"));
                    bundle.putString(getEventParam("ga_tp_name"), loginTpName);
                    logger.logEvent("ga_login", bundle);
                    eventName = "ga_login";
                    debug(true, bundle, eventName);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is only logged and is never rethrown to the caller.
            Debug.w(TAG, "trackEvent throw exception ");
            Debug.w(e);
        }
    }

    /**
     * The bundle comes in empty from trackEvent. It receives the same order fields as FINISH_ORDER
     * plus "ga_reason", using the price key rather than revenue, and is logged under
     * "ga_purchase_failed".
     */
    private void reportPayFailed(Bundle bundle, Order order, int reason) {
        String showName = "ga_purchase_failed";
        bundle.putString(getEventParam("ga_user_id"), GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
        bundle.putString(getEventParam("ga_tp_name"), GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());
        bundle.putString(getEventParam("ga_price"), order.getAmount() + "");
        bundle.putString(getEventParam("ga_content_type"), order.getProductName());
        bundle.putString(getEventParam("ga_content_id"), order.getProductId());
        bundle.putString(getEventParam("ga_currency"), order.getCurrency());
        bundle.putInt(getEventParam("ga_quantity"), order.getCount());
        bundle.putInt(getEventParam("ga_payment_info_available"), 1);
        bundle.putString(getEventParam("ga_pay_way"), order.getPayWay());

        bundle.putString(getEventParam("ga_order_id"), order.getOrderId());
        bundle.putString(getEventParam("ga_app_id"), GalvolinPlatform.getInstance().getAppID());
        bundle.putString(getEventParam("ga_channel_id"), GalvolinPlatform.getInstance().getChannel());

        bundle.putString(getEventParam("ga_game_server_id"), order.getServerId());
        bundle.putString(getEventParam("ga_game_server_name"), order.getServerName());
        bundle.putString(getEventParam("ga_game_user_id"), order.getGameUserId());
        bundle.putString(getEventParam("ga_game_user_name"), order.getGameUsername());
        bundle.putInt(getEventParam("ga_created_at"), order.getCreatedAt());

        bundle.putString(getEventParam("ga_created_date"), order.getCreatedDate());
        bundle.putInt(getEventParam("ga_updated_at"), order.getUpdatedAt());
        bundle.putString(getEventParam("ga_updated_date"), order.getUpdatedDate());

        bundle.putInt(getEventParam("ga_reason"), reason);
        logger.logEvent(showName, bundle);
        debug(true, bundle, showName);
    }


    @Override
    void trackPayReached(double value, Order order) {
        Bundle bundle = new Bundle();
        bundle.putString("ga_user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
        bundle.putString("ga_tp_name", GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());

        logger.logEvent(getPayReachedTag(value), bundle);
        debug(true, bundle, getPayReachedTag(value));
    }

    @Override
    void trackRetention(int day, TrackManager.TrackEvent trackEvent) {
        Bundle bundle = new Bundle();
        bundle.putString("ga_user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
        bundle.putString("ga_tp_name", GalvolinController.getInstance().getUserSession().getActiveUser().getThirdPlatformName());
        logger.logEvent(getRetentionTag(day), bundle);
        debug(true, bundle, getRetentionTag(day));
    }

}
