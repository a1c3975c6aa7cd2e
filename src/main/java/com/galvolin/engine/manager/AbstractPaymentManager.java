package com.galvolin.engine.manager;

import android.app.Activity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.utils.Debug;

import java.lang.ref.SoftReference;

/**
 * Results reach the game as a PaymentEvent through the event manager, so a delegate manager that
 * reports a result reaches the handler registered by the manager the game called.
 */
public abstract class AbstractPaymentManager implements PaymentManager {

    protected SoftReference<Activity> activityRef;

    /**
     * Falls back to the controller's context when no activity was set or it has been reclaimed;
     * that context must be an Activity or the cast fails.
     */
    protected Activity getActivityContext() {
        return activityRef == null || activityRef.get() == null ? (Activity) GalvolinController.getInstance().getContext() : activityRef.get();
    }

    @Override
    public void requestPay(Activity activity, PaymentRequest request, PaymentHandler handler) {
        if (handler != null) {
            GalvolinController.getInstance().getEventManager().registerEventHandler(handler);
        }
        activityRef = new SoftReference<Activity>(activity);
        doPay(request);
    }

    protected abstract void doPay(PaymentRequest request);

    /**
     * Hook for checking an order with the server after it was paid; empty by default.
     */
    protected void checkPurchase(String orderId) {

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
        notifyPayFailed(null, null);
    }

    protected void notifyPayFailed(String orderId, String productId) {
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
        dispatchPaymentEvent(PaymentEvent.USER_TOKEN_UNAVAILABLE, null, null);
    }

}
