/*
 * Shared base for payment providers. requestPay registers the game's handler with the event
 * manager, remembers the activity and hands the request to the subclass's doPay. Subclasses report
 * outcomes through the notify methods, which turn them into PaymentEvents dispatched to every
 * registered handler; failure and cancel send a track event first. checkPurchase verifies an order
 * with the server, copies the response into the stored Order and tracks whether it finished.
 */
package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CheckOrderRequest;
import com.galvolin.utils.Debug;

import org.json.JSONObject;

import java.lang.ref.SoftReference;

/**
 * Results reach the game as a PaymentEvent through the event manager, so a delegate manager that
 * reports a result reaches the handler registered by the manager the game called.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

    /**
     * Held softly, so the manager does not keep an activity alive; each requestPay replaces it.
     */
    protected SoftReference<Activity> activityRef;

    protected Activity getActivityContext() {
        // The fallback cast needs the controller's context to be an Activity, or a
        // ClassCastException follows.
        return activityRef == null || activityRef.get() == null ? (Activity) GalvolinController.getInstance().getContext() : activityRef.get();
    }

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        if (handler != null) {
            // Registered before doPay, so a result that the subclass dispatches during doPay
            // already reaches it. The event manager ignores a handler that is already registered,
            // so repeated calls with the same handler do not duplicate delivery.
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
        // Set before doPay so the subclass can read it through getActivityContext.
        activityRef = new SoftReference<Activity>(activity);
        doPay(request);
    }

    protected abstract void doPay(PaymentRequest request);

    /**
     * Checks a paid order with the server and stores it; it is tracked as FINISH_ORDER when its
     * status is 100 or more, CHECK_FAILED otherwise.
     */
    protected void checkPurchase(final String orderId) {
        new CheckOrderRequest(orderId, null) {
            @Override
            protected void onCheckOrderSuccess(JSONObject response) {
                try {
                    Debug.i("AbstractPaymentManager", "onCheckOrderSuccess");
                    // Starting from the stored order keeps any fields set at creation that the
                    // response does not cover.
                    Order order = checkedOrder(orderId);
                    order.setOrderId(orderId);
                    order.setPayWay(response.optString("payment_type"));
                    order.setPaySum(response.optDouble("paysum"));
                    // A parse failure here or below jumps to the catch, which tracks CHECK_FAILED.
                    // If it happens before putOrder, the order is not stored.
                    order.setCreatedAt(Integer.parseInt(response
                            .optString("create_at")));
                    order.setUpdatedAt(Integer.parseInt(response
                            .optString("update_at")));
                    order.setAmount(Float.parseFloat(response
                            .optString("amount")));
                    order.setProductId(
                            response.optString("product_id"));
                    order.setProductName(response.optString("product_name"));
                    order.setProductDescription(response
                            .optString("product_description"));
                    order.setCurrency(response.optString("currency"));
                    order.setCount(Integer.parseInt(response
                            .optString("count")));
                    order.setOrderId(orderId);
                    order.setCreatedAt(Integer.parseInt(response
                            .optString("create_at")));
                    order.setUpdatedAt(Integer.parseInt(response
                            .optString("update_at")));
                    // Stored before the status is read, so an unfinished order, or one whose
                    // status fails to parse, is still saved.
                    OrderStoreHolder.getStore().putOrder(order);

                    // a status of 100 or more means the order is finished
                    if (Integer.valueOf(response.optString("status")) >= 100) {
                        order.setUpdatedAt(Integer.valueOf(response
                                .optString("update_at")));

                        // A status of 100 or 150 lands here, while 99 goes to the else branch;
                        // neither branch dispatches a PaymentEvent to the game.
                        GalvolinController.getInstance().getTrackManager()
                                .trackEvent(new TrackManager.TrackEvent("FINISH_ORDER").addParam(
                                        "orderId", orderId));
                    } else {

                        GalvolinController.getInstance().getTrackManager()
                                .trackEvent(new TrackManager.TrackEvent("CHECK_FAILED").addParam(
                                        "orderId", orderId));
                    }

                } catch (Exception e) {
                    // Any exception from parsing or storing ends here, so a malformed response is
                    // tracked the same way as an unfinished order.
                    Debug.w("AbstractPaymentManager", "checkPurchase throw exception");
                    Debug.w(e);
                    GalvolinController.getInstance().getTrackManager()
                            .trackEvent(new TrackManager.TrackEvent("CHECK_FAILED").addParam(
                                    "orderId", orderId));
                }

            }

            @Override
            protected void onCheckOrderFailed(int errorCode, String errorInfo) {
                // A failed request is only logged: no track event and no PaymentEvent follow.
                Debug.w("AbstractPaymentManager", "checkPurchase : failed to checkPurchase "+ errorCode + " , "+ errorInfo);
            }
        }.connect();
    }

    /**
     * The order a check fills in: the one stored when the order was created, or a new one.
     */
    protected Order checkedOrder(String orderId) {
        Order order = OrderStoreHolder.getStore().getOrder(orderId);
        return order == null ? new Order() : order;
    }

    private void dispatchPaymentEvent(int result, String orderId, String productId) {
        Debug.i("AbstractPaymentManager", "payment result = " + result + " , orderId = " + orderId);
        GalvolinController.getInstance().getEventManager().dispatchEvent(
                new PaymentEvent(result, orderId, productId));
    }

    protected void notifyPaySuccess(String orderId, String productId) {
        dispatchPaymentEvent(PaymentEvent.SUCCESS, orderId, productId);
    }

    protected void notifyPayProcessing(String orderId, String productId) {
        dispatchPaymentEvent(PaymentEvent.PROCESSING, orderId, productId);
    }

    protected void notifyPayFailed() {
        // Without ids, both the track event and the PaymentEvent carry a null orderId and
        // productId.
        notifyPayFailed(null, null);
    }

    protected void notifyPayFailed(String orderId, String productId) {
        // Unlike success and processing, failure and cancel are also tracked, and this happens
        // before handlers see the event.
        GalvolinController.getInstance().getTrackManager().trackEvent(
                new TrackManager.TrackEvent(TrackManager.PAY_FAILED).addParam("orderId", orderId));
        dispatchPaymentEvent(PaymentEvent.FAILED, orderId, productId);
    }

    protected void notifyCancelPay(String orderId, String productId) {
        GalvolinController.getInstance().getTrackManager().trackEvent(
                new TrackManager.TrackEvent(TrackManager.CANCEL_PAY).addParam("orderId", orderId));
        dispatchPaymentEvent(PaymentEvent.USER_CANCEL, orderId, productId);
    }

    protected void notifyUserTokenUnavailable() {
        // Handlers receive a null orderId and productId with this result, and nothing is tracked.
        dispatchPaymentEvent(PaymentEvent.USER_TOKEN_UNAVAILABLE, null, null);
    }

}
