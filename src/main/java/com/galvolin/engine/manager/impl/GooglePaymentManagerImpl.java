/*
 * Sells in-app products through the Google Play billing service (API version 3) bound over AIDL.
 * After a successful login, init's handler binds the service on the main thread; once connected it
 * sets available and re-verifies purchases Google still reports as owned. doPay re-checks those
 * purchases, creates a server order, then requestGooglePay launches the buy flow with the order id
 * as developer payload; the activity result reaches notifyActivityResult, which hands the receipt
 * to verifyPurchase for server confirmation and consumption. billingService, available,
 * purchaseInProgress and currentOrderId are shared across these callbacks and are all reset when
 * the platform is released.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.event.Handle;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.exevent.ActivityResultEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.TrackManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.UpdateOrderRequest;
import com.galvolin.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePaymentManagerImpl extends AbstractPaymentManager {

  private static final String TAG = "GooglePaymentManager";

  /**
   * Source of the package name for every billing call and the context used to bind the service;
   * set in init and set to null on platform release.
   */
  private Context applicationContext;

  /**
   * Set in onServiceConnected and set back to null on disconnect or release.
   */
  private IInAppBillingService billingService;

  /**
   * Becomes true only when the billing service connects; doPay refuses to start while it is false.
   */
  private boolean available;

  /**
   * Set only after a buy flow has been launched; while true, requestGooglePay rejects new
   * purchases. notifyActivityResult and platform release clear it.
   */
  private boolean purchaseInProgress;

  private ServiceConnection serviceConnection;

  /**
   * Order id of the last launched buy flow, used when a result carries no developerPayload or
   * cannot be parsed.
   */
  private String currentOrderId;

  /**
   * Request code of the buy flow; notifyActivityResult ignores results with any other code.
   */
  private static final int PURCHASE_RESULT_CODE = 777;
  /**
   * Billing response codes: 0 means success, 1 means the user cancelled.
   */
  private static final int BILLING_RESPONSE_RESULT_OK = 0;
  private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  private static final String ITEM_TYPE_INAPP = "inapp";
  private static final String RESPONSE_CODE = "RESPONSE_CODE";
  private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
  private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
  private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
  private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
  private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
  private static final int API_VERSION = 3;

  protected static final String GOOGLE_PLATFORM_NAME = "google";

  public GooglePaymentManagerImpl() {
    super();
    // Only registers event handlers; the billing service is not bound until a successful
    // UserLoginEvent arrives.
    init();
  }

  /**
   * 查询google目前已拥有的所有商品,并逐一验证
   */
  private void checkUnconsumePurchases() {
    Debug.i("GooglePlayManager", "checkUnconsumePurchases");
    try {
      // The null continuation token asks for the first page of owned purchases, which is all this
      // loop reads.
      Bundle availableItems =
          billingService.getPurchases(
              API_VERSION, applicationContext.getApplicationInfo().packageName, "inapp", null);

      // A missing bundle or response code ends the check without any notification.
      if (availableItems == null || availableItems.get(RESPONSE_CODE) == null) {
        Debug.i("GooglePaymentManager", "checkUnconsumePurchases ownedItems = " + availableItems);
        return;
      }

      // Cast through Number so the code is read whatever numeric type the bundle holds.
      int response = ((Number) availableItems.get(RESPONSE_CODE)).intValue();
      if (response != BILLING_RESPONSE_RESULT_OK) {
        Debug.i("GooglePaymentManager", "checkUnconsumePurchases response = " + response);
        return;
      }
      // The data and signature lists are parallel: entry i of one belongs with entry i of the
      // other.
      if (availableItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
          && availableItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
          && availableItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {

        ArrayList<String> purchaseDataList =
            availableItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);;
        ArrayList<String> signatureList = availableItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);

        for (int i = 0; i < purchaseDataList.size(); i++) {
          Debug.i("GooglePaymentManager", "checkUnconsumePurchases purchaseDataList.get(i) = " + purchaseDataList.get(i));
          Debug.i("GooglePaymentManager", "checkUnconsumePurchases signatureList.get(i) = " + signatureList.get(i));
          // silent is true, so no progress dialog or caller notification is produced; the purchase
          // is settled only through the server and consumption.
          verifyPurchase(purchaseDataList.get(i), signatureList.get(i), true);
        }
      } else {
        // bundle返回异常
        Debug.i("GooglePaymentManager", "checkUnconsumePurchases containsKey");
      }
    } catch (RemoteException e) {
      Debug.w(TAG, "checkPay throws RemoteException : ");
      Debug.w(e);
    }
  }

  /**
   * 消耗掉该次购买
   */
  private void consumePurchase(final String purchaseToken) {
    try {
      // Consuming lets the product be bought again. If this fails it is only logged, so the
      // purchase stays owned and is verified again on the next check.
      billingService.consumePurchase(API_VERSION,
              applicationContext.getApplicationInfo().packageName, purchaseToken);
    } catch (RemoteException e) {
      Debug.w(TAG, "consume this purchase throw exception");
      Debug.w(e);
    }
    Debug.i("GooglePaymentManager", "consumePurchase打开消耗接口");
  }


  /**
   * 验证该次购买
   */
  private void verifyPurchase(final String purchaseData, final String signature, final boolean silent) {
    // 检验数据格式是否异常
    JSONObject purchaseJson;
    try {
      // Unparsable purchase data is dropped without any notification, even when silent is false.
      purchaseJson = new JSONObject(purchaseData);
    } catch (JSONException e) {
      Debug.w(TAG, "verifyPurchase : failed to parse purchaseData json");
      Debug.w(e);
      return;
    }

    Debug.i("GooglePaymentManager", "verifyPurchase : purchaseJson=" + purchaseJson.toString()
            + " \r\n" + "signature=" + signature);

    // developerPayload holds the server order id that requestGooglePay passed to getBuyIntent;
    // optString yields "" when a key is missing.
    final String developerPayload = purchaseJson.optString("developerPayload");
    final String purchaseToken = purchaseJson.optString("purchaseToken");
    final String productId = purchaseJson.optString("productId");

    Map<String, String> json = new HashMap<String, String>();
    // The receipt and signature are sent unchanged, under the key names the server reads.
    json.put("platform_reciept", purchaseData);
    json.put("platform_signature", signature);

    UpdateOrderRequest request = new UpdateOrderRequest(developerPayload, 3, json) {

      @Override
      protected void onUpdateOrderFailed(int errorCode, String statusMessage) {
        Debug.i("GooglePaymentManager","onUpdateOrderFailed orderId : " + developerPayload);
        // Positive codes and -10 count as server or network trouble and are retried; 0 and every
        // other negative code count as a rejection. For example, code 5 schedules a retry, while
        // code -3 consumes the purchase and reports a failure.
        if (errorCode > 0 || errorCode == -10) { // 网络错误or服务器错误  -> 继续轮询服务器 延迟一分钟
          Debug.i("GooglePaymentManager", "Server or network error , Try to update it one minute later.");
          // Only the first, non-silent attempt notifies "processing"; the retries are silent, so
          // the caller hears nothing more about this purchase.
          if (!silent) {
            GooglePaymentManagerImpl.this.notifyPayProcessing(developerPayload, productId);
          }

          // Retries every 60 * 1000 = 60000 ms until the server gives an answer other than a
          // retryable code; the purchase stays unconsumed meanwhile.
          GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {
            @Override
            public void run() {
              GooglePaymentManagerImpl.this.verifyPurchase(purchaseData, signature, true);
            }
          }, 60 * 1000L);

        } else { // 客户端错误 验签不正确
          Debug.i("GooglePaymentManager", "Sign error , Consume this purchase.");
          GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("UPDATE_FAILED")
                  .addParam("orderId", developerPayload));
          // The rejected purchase is consumed so that getPurchases stops returning it and it is
          // not verified again.
          GooglePaymentManagerImpl.this.consumePurchase(purchaseToken);
          if (!silent) {
            GooglePaymentManagerImpl.this.notifyPayFailed(developerPayload, productId);
          }
        }



      }

      @Override
      protected void onUpdateOrderSuccess() {
        Debug.i("GooglePaymentManager","onUpdateOrderSuccess orderId : " + developerPayload);
        // Consumed only after the server has confirmed the order, so an unconfirmed purchase is
        // still owned and can be verified again later.
        GooglePaymentManagerImpl.this.consumePurchase(purchaseToken);
        GooglePaymentManagerImpl.this.checkPurchase(developerPayload);
        if (!silent) {
          GooglePaymentManagerImpl.this.notifyPaySuccess(developerPayload, productId);
        }

        GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("VERIFIED_ORDER")
                .addParam("orderId", developerPayload));
      }
    };
    // The progress dialog appears only for purchases the user has just made, not for background
    // rechecks.
    request.enableProgressDialog(!silent);
    request.connect();
  }

  @Override
  protected void doPay(final PaymentManager.PaymentRequest paymentRequest) {

    /**
     * 判断是否支持google play 服务
     */
    if (available == true) {
      // Owned purchases from earlier flows are sent for verification before a new order is
      // created.
      checkUnconsumePurchases();

      CreateOrderRequest request = new CreateOrderRequest(GOOGLE_PLATFORM_NAME, paymentRequest) {

        @Override
        protected void onCreateOrderFailed(int errorCode, String statusMessage) {
          // Error code -16 is reported as token-unavailable; every other code is reported as a
          // failure with no order id.
          if (errorCode == -16) {
            GooglePaymentManagerImpl.this.notifyUserTokenUnavailable();
          } else {
            // 创建订单失败
            Debug.i(TAG, "onCreateOrderFailed errorCode " + errorCode + " , orderId = " + null + " , notifyPayFailed");
            GooglePaymentManagerImpl.this.notifyPayFailed(null, null);
          }
        }

        @Override
        protected void onCreateOrderSuccess(final String orderId, JSONObject messageJson) {

          // 在主线程拉起支付
          final Handler mHandler = new Handler(Looper.getMainLooper());

          mHandler.post(new Runnable() {

            @Override
            public void run() {

              GooglePaymentManagerImpl.this.requestGooglePay(paymentRequest, orderId);
            }
          });

          // Logged on the callback's thread before the posted buy flow runs.
          GalvolinController.getInstance().getTrackManager().trackEvent(new TrackManager.TrackEvent("CREATE_ORDER")
                  .addParam("orderId", orderId)
                  .addParam("amount", paymentRequest.getAmount() + "")
                  .addParam("productId", paymentRequest.getProductId())
                  .addParam("currency", paymentRequest.getCurrency())
                  .addParam("gameCoinAmount", paymentRequest.getGameCoinAmount() + "")
                  .addParam("paymentType", GOOGLE_PLATFORM_NAME)
                  .addParam("create_at", messageJson.optInt("create_at") + "")
                  .addParam("update_at", messageJson.optInt("update_at") + ""));
        }
      };
      request.connect();
    } else {
      // available is false both when Play billing is missing and when no login has yet bound the
      // service, so both cases end up here.
      GalvolinController.getInstance().showToast("Device not support Google play.");
      Debug.w(TAG, "Device not support Google play , orderId = " + null + " , notifyPayFailed");
      notifyPayFailed(null, null);
    }
  }

  @Override
  public void notifyActivityPayResult(int resultCode, String orderId, String productId) {


  }

  public void init() {
    // The controller must already have a context when this manager is constructed.
    applicationContext = GalvolinController.getInstance().getContext().getApplicationContext();

    GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
      @Handle(ActivityResultEvent.class)
      private void onActivityResult(ActivityResultEvent event) {
        // Every activity result is forwarded; notifyActivityResult filters out results that do not
        // carry PURCHASE_RESULT_CODE.
        GooglePaymentManagerImpl.this.notifyActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
      }

      @Handle(PlatformReleaseEvent.class)
      private void onPlatformRelease(PlatformReleaseEvent event) {
        // Unbinds only when a connection was created, then resets all shared state.
        if (serviceConnection != null) applicationContext.unbindService(serviceConnection);

        billingService = null;
        serviceConnection = null;
        available = false;
        purchaseInProgress = false;
        currentOrderId = null;
        applicationContext = null;
      }

      @Handle(UserLoginEvent.class)
      private void onUserLogin(UserLoginEvent event) {
        // 登录成功
        if (event.getResult() == 0) {
          // 绑定 Google Play 支付服务
          GalvolinController.getInstance().post2MainThread(new Runnable() {
            @Override
            public void run() {
              try {
                Debug.i(TAG, "do serviceConnection");
                serviceConnection = new ServiceConnection() {
                  @Override
                  public void onServiceConnected(ComponentName name, IBinder service) {
                    Debug.i(TAG, "onServiceConnected");
                    // Connection is the point where purchases become possible, and any owned
                    // purchases are re-verified at once.
                    billingService = IInAppBillingService.Stub.asInterface(service);
                    available = true;
                    GooglePaymentManagerImpl.this.checkUnconsumePurchases();
                  }
                  @Override
                  public void onServiceDisconnected(ComponentName name) {
                    Debug.i(TAG, "onServiceConnected");
                    billingService = null;
                  }
                };
                Intent serviceIntent = new Intent(
                        "com.android.vending.billing.InAppBillingService.BIND");
                // Setting the package makes the intent explicit, which Android requires for
                // service binding since API 21.
                serviceIntent.setPackage("com.android.vending");

                applicationContext.bindService(serviceIntent, serviceConnection,
                        Context.BIND_AUTO_CREATE);

              } catch (Exception e) {
                Debug.w(TAG, "Init GooglePlay throws Exception : ");
                Debug.w(e);
              }
            }
          });

        }
      }
    });
  }

  /**
   * 检查是否支持Google Play 服务
   */
  public boolean isAvailable() {
    return available;
  }

  /**
   * 拉起 google play支付页面
   */
  public void requestGooglePay(PaymentManager.PaymentRequest request, String orderId) {
    // Allows one buy flow at a time.
    if (!purchaseInProgress) {
      Debug.i(TAG, "requestGooglePay : " + orderId);
      try { // 去google商家服务器取得 订单凭证
        // The order id is passed as the developer payload, which Google returns in the purchase
        // data and which links the purchase back to the server order.
        Bundle buyBundle =
            billingService.getBuyIntent(API_VERSION, applicationContext.getApplicationInfo().packageName,
                request.getProductId(), ITEM_TYPE_INAPP, orderId);

        Object status = buyBundle.get(RESPONSE_CODE);
        // A response code that is not an Integer is treated as a failure.
        if (status instanceof Integer) {
          int statusCode = (Integer) status;
          if (statusCode == BILLING_RESPONSE_RESULT_OK) {
            // The result of the launched flow comes back as an ActivityResultEvent with request
            // code 777.
            PendingIntent pendingIntent = buyBundle.getParcelable("BUY_INTENT");

            // 拉起google play的订单接口并返回结果
            getActivityContext().startIntentSenderForResult(
                pendingIntent.getIntentSender(),
                PURCHASE_RESULT_CODE,
                new Intent(),
                Integer.valueOf(0).intValue(),
                Integer.valueOf(0).intValue(),
                Integer.valueOf(0).intValue());

            // State is recorded only after a successful launch, and the return skips the failure
            // notification below.
            currentOrderId = orderId;
            purchaseInProgress = true;
            return;
          } else {
            // Item not available,User cancelled,Invalid arguments
            Debug.i(TAG, "requestGooglePay result != BILLING_RESPONSE_RESULT_OK  , orderId = " + orderId + " , notifyPayFailed");
          }
        } else {
          // 返回信息错误
          Debug.i(TAG, "requestGooglePay return unknown code " + " , orderId = " + orderId + " , notifyPayFailed");
        }
      } catch (RemoteException e) {
        Debug.w(TAG, "requestGooglePay throws RemoteException " + " , orderId = " + orderId + " , notifyPayFailed");
        Debug.w(TAG, "requestGooglePay throws RemoteException : ");
        Debug.w(e);
        purchaseInProgress = false;
      } catch (Exception e) {
        Debug.w(TAG, "requestGooglePay throws Exception " + " , orderId = " + orderId + " , notifyPayFailed");
        Debug.w(TAG, "requestGooglePay throws Exception : ");
        Debug.w(e);
        purchaseInProgress = false;
      }
    } else {
      // 有正在处理的google订单
      Debug.i(TAG, "Another Payment is in progress. Create payment failed" + " , orderId = " + orderId + " , notifyPayFailed");
    }
    // 通知支付失败
    notifyPayFailed(orderId, request.getProductId());
  }

  /**
   * 获取Google支付结果
   */
  public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
    // Cleared for every activity result, including results with other request codes.
    purchaseInProgress = false;
    Debug.i(TAG, "notifyActivityResult : requestCode=" + requestCode);
    /**判断是否 google支付请求 响应*/
    if (requestCode == PURCHASE_RESULT_CODE) {

        if (resultCode == Activity.RESULT_OK) {
          // A null Intent after RESULT_OK is reported as a failure for the remembered order.
          if (data == null) {
            Debug.i(TAG, "onActivityResult returns null Intent" + " , orderId = " + currentOrderId + " , notifyPayFailed");
            notifyPayFailed(currentOrderId, null);
            return;
          }

          Object responseCode = data.getExtras().get(RESPONSE_CODE);

          JSONObject purchaseInfoJson = null;
          String signature = null;
          try {
            purchaseInfoJson = new JSONObject((String) data.getExtras().get(INAPP_PURCHASE_DATA));
            signature = (String) data.getExtras().get(INAPP_DATA_SIGNATURE);

            Debug.i(TAG, "notifyActivityResult : purchaseInfoJson=" + purchaseInfoJson.toString());
            Debug.i(TAG, "notifyActivityResult : signature=" + signature);

          } catch (JSONException e) {
            Debug.w(TAG, "notifyActivityResult parse json failed" + " , orderId = " + currentOrderId + " , notifyPayFailed");
            Debug.w(e);
            /**
             *  通知支付失败
             */
            notifyPayFailed(currentOrderId, null);
            return;
          }

          if (responseCode instanceof Integer) {

            // 此处没有提取游戏币数量等
            String orderId = purchaseInfoJson.optString("developerPayload");
            String productId = purchaseInfoJson.optString("productId");

            if (orderId == null || orderId.isEmpty()) {
              orderId = currentOrderId;
            }

            if ((Integer) responseCode == BILLING_RESPONSE_RESULT_OK) { // Bill Success
              Debug.i(TAG, "notifyActivityResult result = BILLING_RESPONSE_RESULT_OK");
              // Non-silent verification shows a progress dialog and later reports success,
              // processing or failure itself, so this path returns without notifying.
              verifyPurchase((String) data.getExtras().get(INAPP_PURCHASE_DATA), signature, false);
              return;
              } else if ((Integer) responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
              Debug.i(TAG, "BILLING_RESPONSE_RESULT_USER_CANCELED" + " , orderId =  " + orderId + " , notifyCancelPay");
              notifyCancelPay(orderId, productId);
              return;
            } else {
              Debug.i(TAG, "GoogleService returns " + responseCode + " , orderId = " + orderId + " ,  notifyPayFailed");
              notifyPayFailed(orderId, productId);
              return;
            }
          } else {
            Debug.i(TAG, "onActivityResult returns unknown result" + ", orderId = " + currentOrderId + " , notifyPayFailed");
          }
      } else {
        // RESULT_CANCELED is reported as a cancel; any other result code falls through to the
        // failure below.
        if (resultCode == Activity.RESULT_CANCELED) {
          Debug.i(TAG, "onActivityResult returns Activity.RESULT_CANCELED" + " , orderId = " + currentOrderId + " , notifyCancelPay");
          notifyCancelPay(currentOrderId, null);
          return;
        } else {
          Debug.i(TAG, "onActivityResult response Code : " + resultCode + " , orderId = " + currentOrderId + " , notifyPayFailed");
        }
      }
      // Reached when the response code is not an Integer, or when the result code is neither
      // RESULT_OK nor RESULT_CANCELED.
      notifyPayFailed(currentOrderId, null);
    }
  }
}
