/*
 * Picks the payment route for a purchase from data the server returns when it creates the order.
 * doPay sends a CreateOrderRequest for the google platform. On failure it either tracks
 * CREATE_ORDER_FAILED and notifies failure, or reports an invalid user token. On success,
 * switchPaymentMethod reads the Base64 ggtype config keyed by this app's package name, version
 * code and product id. An Order is then built, put in OrderStoreHolder, and the request is posted
 * to the main thread for the Google or Galvolin delegate made in the constructor.
 * notifyActivityPayResult turns a pay result into an ActivityPayResultEvent.
 */
package com.galvolin.engine.manager.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.entity.Order;
import com.galvolin.entity.OrderStoreHolder;
import com.galvolin.event.exevent.ActivityPayResultEvent;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.NetworkCode;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a server order first, then sends the purchase to Google billing or to the Galvolin
 * payment flow, depending on the config returned with the order.
 */
public class GaveGamePaymentManagerlmpl extends AbstractPaymentManager {
    private final String TAG = "GaveGamePaymentManager";
    private final String GOOGLE_PLATFORM_NAME = "google";

    /**
     * Paytype numbers read from the config; any other number reaches the default branch of doPay
     * and fails the order.
     */
    private final int TYPE_GOOGLE = 1;
    private final int TYPE_GALVOLIN = 2;

    /**
     * Pay-way labels used only when the server response has no pay_way: TYPE_GOOGLE gets Google,
     * every other type gets MyCard.
     */
    private final String PAY_WAY_GOOGLE = "Google";
    private final String PAY_WAY_THIRD = "MyCard";

    private PaymentManager googlePaymentManager = null;
    private PaymentManager galvolinPaymentManager = null;

    /**
     * Creates both delegates for this instance; only the Galvolin one takes the context.
     */
    public GaveGamePaymentManagerlmpl(Context context) {
        if (googlePaymentManager == null)
            googlePaymentManager = new GooglePaymentManagerImpl();
        if (galvolinPaymentManager == null)
            galvolinPaymentManager = new GalvolinPaymentManagerImpl(context);
    }

    /**
     * packageName and versionCode are filled in by switchPaymentMethod as a side effect of each
     * lookup.
     */
    private String packageName;
    private int versionCode;
    private String versionName;

    /**
     * Walks gamePayInfo, then package name, then version code, then product id, taking the most
     * specific paytype found. Example: with versionCode 12 and config
     * {pkg:{"12":{"p1":{"product_paytype":"2"}}}}, product p1 returns 2. Product p2 would read
     * version_paytype of version 12, and under versionCode 13 the bundleId_paytype of pkg is used.
     * JSON and package-lookup errors fall back to TYPE_GOOGLE, but a non-numeric paytype or bad
     * Base64 throws out to doPay's catch, which fails the order.
     */
    private int switchPaymentMethod(String productId, JSONObject jb) {
        try {
            String typeRs = new String(Base64.decode(jb.optString("ggtype").getBytes(), Base64.DEFAULT));

            JSONObject ggtype = new JSONObject(typeRs);

            JSONObject gamePayInfo = ggtype.getJSONObject("gamePayInfo");

            packageName = getActivityContext().getApplicationInfo().packageName;
            versionCode = getActivityContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;

            JSONObject gameInfo = gamePayInfo.getJSONObject(packageName);
            if (gameInfo.has(String.valueOf(versionCode))) {
                JSONObject gameInfoVer = gameInfo.getJSONObject(String.valueOf(versionCode));
                if (gameInfoVer.has(productId)) {
                    //根據 key 取回 paymentType
                    return Integer.valueOf(gameInfoVer.getJSONObject(productId).getString("product_paytype"));
                } else {
                    //取回版本的 paymentType
                    return Integer.valueOf(gameInfoVer.getString("version_paytype"));
                }
            } else {
                //取回 bundle id 的 paymentType
                return Integer.valueOf(gameInfo.getString("bundleId_paytype"));
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            Debug.w(TAG, "PaymentMethod parse error");
            Debug.w(e);
        }
        return TYPE_GOOGLE;
    }

    @Override
    protected void doPay(final PaymentManager.PaymentRequest request) {

        // The anonymous subclass supplies the failure and success handling; connect starts the
        // request.
        new CreateOrderRequest(GOOGLE_PLATFORM_NAME, request) {
            @Override
            protected void onCreateOrderFailed(int errorCode, String statusMessage) {
                Debug.w(TAG, "onCreateOrderFailed , errorCode = " + errorCode + "orderId = " + null + " , notifyPayFailed");
                // An invalid token is not tracked as an order failure and is reported through
                // notifyUserTokenUnavailable instead.
                if (errorCode != NetworkCode.TOKEN_INVALID) {
                    GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent(TrackManager.CREATE_ORDER_FAILED)
                            .addParam("ga_revenue", "" + request.getAmount())
                            .addParam("ga_content_id", request.getProductId())
                            .addParam("ga_content_type", "" + request.getProductName())
                            .addParam("ga_currency", request.getCurrency())
                            .addParam("ga_quantity", "" + request.getCount())
                            .addParam("ga_game_user_id", "" + request.getGameUserId())
                            .addParam("ga_game_user_name", "" + request.getGameUsername())
                            .addParam("ga_game_server_id", "" + request.getServerId())
                            .addParam("ga_game_server_name", "" + request.getServerName()));
                    notifyPayFailed();
                } else {
                    notifyUserTokenUnavailable();
                }
            }

            @Override
            protected void onCreateOrderSuccess(final String orderId, final JSONObject jb) {
                try {

                    final int paymentType = switchPaymentMethod(request.getProductId(), jb);

                    // A server-supplied pay_way wins; otherwise it is derived from the paytype, so
                    // type 2 with no pay_way is labelled MyCard.
                    String paywayRs = jb.optString("pay_way");
                    String payWay;
                    if (paywayRs == null || paywayRs.isEmpty()) {
                        payWay = paymentType == TYPE_GOOGLE ? PAY_WAY_GOOGLE : PAY_WAY_THIRD;
                    } else {
                        payWay = paywayRs;
                    }

                    Order order = new Order(request);
                    order.setOrderId(orderId);
                    order.setPayWay(payWay);
                    order.setPaymentType(paymentType);
                    order.setPaySum(jb.optDouble("paysum"));
                    // A missing or non-numeric create_at or update_at makes parseInt throw; the
                    // catch below then fails the order before it is stored.
                    order.setCreatedAt(Integer.parseInt(jb.optString("create_at")));
                    order.setUpdatedAt(Integer.parseInt(jb.optString("update_at")));

                    // The order is stored and tracked before the paytype branch, so it stays in
                    // the store even when Google Play then proves unavailable.
                    OrderStoreHolder.getStore().putOrder(order);
                    GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent(TrackManager.CREATE_ORDER).addParam("orderId", orderId));

                    switch (paymentType) {
                        case TYPE_GOOGLE:
                            // Checked before posting, so an unavailable Google Play fails at once
                            // with a toast, without an orderId in the failure call.
                            if (!((GooglePaymentManagerImpl) googlePaymentManager).isAvailable()) {
                                //播放提醒：Google Play 不可用
                                GalvolinController.getInstance().showToast("Device not support Google play.");
                                Debug.w(TAG, "Device not support Google play , orderId = " + null + " , notifyPayFailed");
                                notifyPayFailed();
                                return;
                            }
                            //執行 執行googlePay
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((GooglePaymentManagerImpl) googlePaymentManager).requestGooglePay(request, orderId);
                                }
                            });
                            break;
                        case TYPE_GALVOLIN:
                            //執行 最終支付 (終端支付)
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ((GalvolinPaymentManagerImpl) galvolinPaymentManager).requestGalvolinPay(request, orderId);
                                }
                            });
                            break;
                        default:
                            //保留項目
                            notifyPayFailed(orderId, request.getProductId());
                            break;
                    }
                } catch (Exception e) {
                    // Any exception while building, storing or routing the order lands here and
                    // fails it with its orderId.
                    Debug.w(TAG, "doPay throw exception , orderId = " + orderId + " , notifyPayFailed");
                    Debug.w(e);
                    notifyPayFailed(orderId, request.getProductId());
                }
            }
        }.connect();
    }


    @Override
    public void notifyActivityPayResult(int resultCode, String orderId, String productId) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new ActivityPayResultEvent(resultCode, orderId, productId));
    }

}
